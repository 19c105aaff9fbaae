/*
 * Gathers dialog options through chained setters and turns them into a dialog in build(). build()
 * creates a fresh picker view with the stored density and colour, optionally adds a hex field tied
 * both ways to it, and wraps them in a padded vertical layout. Density, initial colour and edit
 * options are read only in build(), so they must be set before it; title and buttons go straight
 * to the AlertDialog.Builder. The positive button reads whichever picker the latest build()
 * created.
 */
package com.photobackground.colorpicker.gpebuilder;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.appcompat.app.AlertDialog;

import com.photobackground.colorpicker.gpeColorPickerView;

/** Builds an AlertDialog holding a gpeColorPickerView and, optionally, a hex edit field. */
public class gpeColorPickerDialogBuilder {

    private final Context gpecontext;
    private final AlertDialog.Builder gpebuilder;
    private gpeColorPickerView gpepicker;
    /**
     * Defaults: white selected and 10 rings.
     */
    private int gpecolor = Color.WHITE;
    private int gpedensity = 10;
    private boolean gpeshowEdit;
    private int gpeeditTextColor = Color.BLACK;

    private gpeColorPickerDialogBuilder(Context context) {
        gpecontext = context;
        gpebuilder = new AlertDialog.Builder(context);
    }

    public static gpeColorPickerDialogBuilder with(Context context) {
        return new gpeColorPickerDialogBuilder(context);
    }

    public gpeColorPickerDialogBuilder setTitle(String title) {
        gpebuilder.setTitle(title);
        return this;
    }

    public gpeColorPickerDialogBuilder initialColor(int color) {
        gpecolor = color;
        return this;
    }

    /** FLOWER is the only wheel. */
    public gpeColorPickerDialogBuilder wheelType(gpeColorPickerView.WHEEL_TYPE type) {
        return this;
    }

    public gpeColorPickerDialogBuilder density(int density) {
        gpedensity = density;
        return this;
    }

    public gpeColorPickerDialogBuilder setPositiveButton(String text, gpeColorPickerClickListener listener) {
        // Reads the picker when the button is pressed, so touches and typed hex both count; the
        // array holds just that one colour.
        gpebuilder.setPositiveButton(text, (d, which) ->
                listener.onClick(d, gpepicker.getColor(), new Integer[]{gpepicker.getColor()}));
        return this;
    }

    public gpeColorPickerDialogBuilder setNegativeButton(String text, DialogInterface.OnClickListener listener) {
        gpebuilder.setNegativeButton(text, listener);
        return this;
    }

    public gpeColorPickerDialogBuilder showColorEdit(boolean show) {
        gpeshowEdit = show;
        return this;
    }

    public gpeColorPickerDialogBuilder setColorEditTextColor(int color) {
        gpeeditTextColor = color;
        return this;
    }

    public AlertDialog build() {
        LinearLayout layout = new LinearLayout(gpecontext);
        layout.setOrientation(LinearLayout.VERTICAL);
        // 16 dp in pixels; no bottom padding, the dialog's buttons follow.
        int pad = (int) (16 * gpecontext.getResources().getDisplayMetrics().density);
        layout.setPadding(pad, pad, pad, 0);
        gpepicker = new gpeColorPickerView(gpecontext, gpedensity, gpecolor);
        layout.addView(gpepicker);
        if (gpeshowEdit) {
            EditText edit = new EditText(gpecontext);
            edit.setSingleLine(true);
            edit.setTextColor(gpeeditTextColor);
            // Alpha comes first, e.g. white shows as #FFFFFFFF, the #AARRGGBB form
            // Color.parseColor reads back.
            edit.setText(hex(gpecolor));
            // A picked dot writes its hex; valid typed hex picks that colour, anything else is ignored.
            gpepicker.setOnColorSelectedListener(color -> edit.setText(hex(color)));
            edit.addTextChangedListener(new TextWatcher() {
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                public void afterTextChanged(Editable s) {
                    try {
                        // Color.parseColor throws IllegalArgumentException on text it cannot read,
                        // such as a half-typed "#FF", so the picker keeps its colour until the
                        // text is complete; colour names it knows, like "red", are accepted too.
                        gpepicker.setColor(Color.parseColor(s.toString()));
                    } catch (RuntimeException ignored) {
                    }
                }
            });
            layout.addView(edit);
        }
        gpebuilder.setView(layout);
        return gpebuilder.create();
    }

    private static String hex(int color) {
        // %08X prints a negative int as its unsigned 32-bit value, so opaque colours keep all
        // eight digits.
        return String.format("#%08X", color);
    }
}
