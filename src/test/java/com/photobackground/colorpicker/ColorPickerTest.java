/*
 * Drives the text bubble's colour dialog through the real editor under Robolectric with native
 * graphics. openPicker walks from the editor to the picker. One test touches a point on the drawn
 * wheel, and the other types hex codes. Each then presses OK and reads the colour applied to the
 * bubble input field. Main-looper work is idled after every step that posts work.
 */
package com.photobackground.colorpicker;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import com.velderia.photo.background.editor.R;
import com.velderia.photo.background.editor.code.gpeBackChanActivity;
import com.velderia.photo.background.editor.code.gpeCommanUtil;
import com.velderia.photo.background.editor.code.gpeview.gpeBubbleTextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ColorPickerTest {
    private EditText bubbleField;

    // Editor: text button, double tap on the new bubble, then the input dialog's colour button.
    private AlertDialog openPicker() {
        // Set before the activity is built, because the editor takes its base image from this
        // static bitmap.
        gpeCommanUtil.bitErase = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        Activity a = Robolectric.buildActivity(gpeBackChanActivity.class).setup().get();
        a.findViewById(R.id.ivtext).performClick();
        idle();
        // The text button has just added a bubble, and it is the first gpeBubbleTextView in the
        // window.
        View bubble = find(a.getWindow().getDecorView(), gpeBubbleTextView.class);
        float x = bubble.getWidth() / 2f, y = bubble.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        // Two taps 150 ms apart at the bubble's centre make a double tap, after which the input
        // dialog is the newest dialog.
        touch(bubble, x, y, t);
        touch(bubble, x, y, t + 150);
        idle();
        Dialog input = ShadowDialog.getLatestDialog();
        // Kept so that the tests can read the text colour the picker's OK applies to it.
        bubbleField = input.findViewById(R.id.et_bubble_input);
        input.findViewById(R.id.btncolor).performClick();
        idle();
        // The colour button's dialog is now the newest one: the picker.
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void touchOnWheelReachesOkListener() {
        AlertDialog d = openPicker();
        View root = d.getWindow().getDecorView();
        gpeColorPickerView wheel = find(root, gpeColorPickerView.class);
        int w = wheel.getWidth();
        Bitmap bmp = Bitmap.createBitmap(w, w, Bitmap.Config.ARGB_8888);
        // The wheel is drawn into a square bitmap of its own width so that single pixels can be
        // checked.
        wheel.draw(new Canvas(bmp));
        // density 12: rings 0..11, step apart
        float c = w / 2f, step = c / 11.5f, rim = 11 * step;
        // Ring 6 on the zero-degree axis has saturation 6/11 at full value. For example, width 230
        // gives c 115 and step 10, so the pixel checked is (175, 115).
        assertEquals(Color.HSVToColor(new float[]{0, 6 / 11f, 1}), bmp.getPixel((int) (c + 6 * step), (int) c));
        // At the rim, 240 degrees is pure blue. With c 115 and rim 110, the pixel checked is (60,
        // 19).
        assertEquals(Color.BLUE, bmp.getPixel(at(c, rim, 240, true), at(c, rim, 240, false)));

        // A touch a little off the rim's 120 degree dot picks its pure green.
        touch(wheel, at(c, rim, 120, true) + step * 0.3f, at(c, rim, 120, false), SystemClock.uptimeMillis());
        // The picked colour shows as #AARRGGBB text in the dialog's first EditText.
        assertEquals("#FF00FF00", find(root, EditText.class).getText().toString());
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // OK applies the picked colour to the bubble input field's text.
        assertEquals(Color.GREEN, bubbleField.getCurrentTextColor());
    }

    @Test
    public void typedHexPicksColour() {
        AlertDialog d = openPicker();
        EditText hex = find(d.getWindow().getDecorView(), EditText.class);
        // The picker opens on opaque white.
        assertEquals("#FFFFFFFF", hex.getText().toString());
        hex.setText("#FF0000FF");
        // After the full code picks blue, the short "#12" leaves blue as the colour that OK
        // applies.
        hex.setText("#12");
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(Color.BLUE, bubbleField.getCurrentTextColor());
    }

    /**
     * Gives the x or y pixel of the point at radius r and angle deg around centre c. Screen y
     * grows downward, so the angles turn clockwise. Casting to int truncates, so 19.74 becomes 19.
     */
    private static int at(float c, float r, double deg, boolean x) {
        double a = Math.toRadians(deg);
        return (int) (c + r * (x ? Math.cos(a) : Math.sin(a)));
    }

    /**
     * Sends a down and an up 50 ms apart that share one down time, making a single tap at one
     * point.
     */
    private static void touch(View v, float x, float y, long t) {
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Searches depth first, root included, and returns the first view of the class, or null when
     * there is none.
     */
    private static <T extends View> T find(View v, Class<T> c) {
        if (c.isInstance(v)) return c.cast(v);
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            T t = find(((ViewGroup) v).getChildAt(i), c);
            if (t != null) return t;
        }
        return null;
    }
}
