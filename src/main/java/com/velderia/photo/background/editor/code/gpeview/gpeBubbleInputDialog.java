/*
 * Collects a bubble's text, font colour and bubble artwork in a dialog and returns them through
 * CompleteCallBack. The caller builds the dialog, passes the bubble being edited to
 * setBubbleTextView, registers a callback and shows it. initView wires all widgets once, from the
 * constructor. Picking a colour or a bubble only updates fields and the EditText preview. done(),
 * reached from the keyboard's Done action or the done image, closes the dialog and reports the
 * text, colour, both drawable ids and the caller's id unchanged.
 */
package com.velderia.photo.background.editor.code.gpeview;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.velderia.photo.background.editor.R;
import com.photobackground.colorpicker.gpeColorPickerView;
import com.photobackground.colorpicker.gpebuilder.gpeColorPickerDialogBuilder;

public class gpeBubbleInputDialog extends Dialog {

    /**
     * Both drawable ids start as gpebubble1 in initView and are replaced only by done1. The id is
     * stored by setBubbleTextView and passed back unchanged.
     */
    private int backgroundResId;
    private int id;
    private int imageId;

    /**
     * Receives the view given to setBubbleTextView, the entered text ("" when empty), the chosen
     * ARGB colour, the drawable shown behind the input, the paired background drawable and the
     * caller's id.
     */
    public interface CompleteCallBack{
        public void onComplete(View view,String text, int fontcolor, int imageId, int backgroundResId, int id);
    }

    private static final int MAX_COUNT=33;
    private EditText gpeccet_bubble_input;
    private gpeBubbleTextView gpeccbubbleTextView;
    private CompleteCallBack gpemCompleteCallBack;
    private HorizontalScrollView  textScrollView;
    private ImageView[] bubbleViews;
    private Typeface typeface;
    private int gpefontcolor;
    private final String gpedefaultStr;

    private int gpecurrentBackgroundColor = Color.WHITE;
    private ImageView gpebtnimage;
    private ImageView gpebtncolor;
    private Context mContext;

    /**
     * mContext is assigned before initView because initView reads assets and resolves colours
     * through it.
     */
    public gpeBubbleInputDialog(Context context) {
        super(context, R.style.AppTheme);
        mContext = context;
        gpedefaultStr=context.getString(R.string.double_click_input_text);
        initView();
    }

    /**
     * If the bubble still shows the placeholder string, the field is cleared so the user does not
     * edit the placeholder. Otherwise the bubble's text is loaded and the cursor is put at its
     * end. The view must have non-null text, since its length is read.
     */
    public void setBubbleTextView(gpeBubbleTextView textView, int id) {
        this.id = id;
        gpeccbubbleTextView = textView;
        if(gpedefaultStr.equals(textView.getmStr())){
            gpeccet_bubble_input.setText("");
        }else{
            gpeccet_bubble_input.setText(textView.getmStr());
            gpeccet_bubble_input.setSelection(textView.getmStr().length());
        }
    }

    private void initView() {

        // Chained assignment: both ids get gpebubble1, so a user who never picks a bubble still
        // reports a valid pair.
        backgroundResId=imageId=R.drawable.gpebubble1;

        setContentView(R.layout.gpeview_input_dialog);

        // Typeface.createFromAsset throws if the asset is missing, so construction fails without
        // it.
        typeface = Typeface.createFromAsset(mContext.getAssets(), "font.ttf");
        gpefontcolor=Color.RED;

        gpebtnimage =  findViewById(R.id.btnimage);
        gpebtncolor=  findViewById(R.id.btncolor);
        ImageView tv_action_done =  findViewById(R.id.tv_action_done);
        TextView textView =  findViewById(R.id.textView);
        textView.setTypeface(typeface);
        gpeccet_bubble_input =  findViewById(R.id.et_bubble_input);
        gpeccet_bubble_input.setTypeface(typeface);
        textScrollView = findViewById(R.id.hvtext);
        // The bubble picker row stays hidden until the image button is pressed.
        textScrollView.setVisibility(View.GONE);

        // The chosen colour is applied only to the input text. It is kept in gpefontcolor for
        // done(), and cancelling leaves the previous colour.
        gpebtncolor.setOnClickListener((v) ->{
            gpeColorPickerDialogBuilder
                    .with(mContext)
                    .setTitle("Choose color")
                    .initialColor(gpecurrentBackgroundColor)
                    .wheelType(gpeColorPickerView.WHEEL_TYPE.FLOWER)
                    .density(12)
                    .setPositiveButton("ok",(d, lastSelectedColor, allColors) ->{
                        String temp="red";
                        // The last non-null entry wins, formatted as "#" plus uppercase hex. For
                        // example, 0xFFFF0000 becomes "#FFFF0000", which parseColor reads as
                        // opaque red. If every entry is null, temp stays "red", a colour name that
                        // parseColor accepts.
                        for(Integer color: allColors){
                            if(color!=null){
                                temp="#"+Integer.toHexString(color).toUpperCase();
                            }
                        }
                        gpefontcolor=Color.parseColor(temp);

                        gpeccet_bubble_input.setTextColor(gpefontcolor);
                    })
                    .setNegativeButton("cancel", (dialog, which) -> {

                    })
                    .showColorEdit(true)
                    .setColorEditTextColor(ContextCompat.getColor(mContext, android.R.color.holo_blue_bright))
                    .build()
                    .show();
        });

        // Hides the keyboard before showing the picker row, so the row is not covered.
        gpebtnimage.setOnClickListener((v) ->{

            View view = gpeccet_bubble_input;
            InputMethodManager inputMethodManager =
                    (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);

            textScrollView.setVisibility(View.VISIBLE);

        });

        gpeccet_bubble_input.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        // Returning true consumes Done. Returning false lets the system handle other actions as
        // usual.
        gpeccet_bubble_input.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                done();
                return true;
            }
            return false;
        });
        tv_action_done.setOnClickListener(v -> done());

        // Slots 1 to 20 are filled, so each index matches its ccv number and slot 0 stays empty.
        bubbleViews=new ImageView[31];

        bubbleViews[1] = findViewById(R.id.ccv1);
        bubbleViews[2] = findViewById(R.id.ccv2);
        bubbleViews[3] = findViewById(R.id.ccv3);
        bubbleViews[4] = findViewById(R.id.ccv4);
        bubbleViews[5] = findViewById(R.id.ccv5);
        bubbleViews[6] = findViewById(R.id.ccv6);
        bubbleViews[7] = findViewById(R.id.ccv7);
        bubbleViews[8] = findViewById(R.id.ccv8);
        bubbleViews[9] = findViewById(R.id.ccv9);
        bubbleViews[10] = findViewById(R.id.ccv10);
        bubbleViews[11] = findViewById(R.id.ccv11);
        bubbleViews[12] = findViewById(R.id.ccv12);
        bubbleViews[13] = findViewById(R.id.ccv13);
        bubbleViews[14] = findViewById(R.id.ccv14);
        bubbleViews[15] = findViewById(R.id.ccv15);
        bubbleViews[16] = findViewById(R.id.ccv16);
        bubbleViews[17] = findViewById(R.id.ccv17);
        bubbleViews[18] = findViewById(R.id.ccv18);
        bubbleViews[19] = findViewById(R.id.ccv19);
        bubbleViews[20] = findViewById(R.id.ccv20);

        // Each button passes two drawables. The first is shown behind the input, and both are
        // reported on completion. Bubble 1 passes the same drawable twice.
        bubbleViews[1].setOnClickListener(v -> {done1(R.drawable.gpebubble1, R.drawable.gpebubble1); });
        bubbleViews[2].setOnClickListener(v -> {done1(R.drawable.gpebubble2, R.drawable.gpebubble2a); });
        bubbleViews[3].setOnClickListener(v -> {done1(R.drawable.gpebubble3, R.drawable.gpebubble3a); });
        bubbleViews[4].setOnClickListener(v -> {done1(R.drawable.gpebubble4, R.drawable.gpebubble4a); });
        bubbleViews[5].setOnClickListener(v -> {done1(R.drawable.gpebubble5, R.drawable.gpebubble5a); });
        bubbleViews[6].setOnClickListener(v -> {done1(R.drawable.gpebubble6, R.drawable.gpebubble6a); });
        bubbleViews[7].setOnClickListener(v -> {done1(R.drawable.gpebubble7, R.drawable.gpebubble7a); });
        bubbleViews[8].setOnClickListener(v -> {done1(R.drawable.gpeubble8, R.drawable.gpebubble8a); });
        bubbleViews[9].setOnClickListener(v -> {done1(R.drawable.gpebubble9, R.drawable.gpebubble9a); });
        bubbleViews[10].setOnClickListener(v -> {done1(R.drawable.gpebubble10, R.drawable.gpebubble10a); });
        bubbleViews[11].setOnClickListener(v -> {done1(R.drawable.gpebubble11, R.drawable.gpebubble11a); });
        bubbleViews[12].setOnClickListener(v -> {done1(R.drawable.gpebubble12, R.drawable.gpebubble12a); });
        bubbleViews[13].setOnClickListener(v -> {done1(R.drawable.gpebubble13, R.drawable.gpebubble13a); });
        bubbleViews[14].setOnClickListener(v -> {done1(R.drawable.gpebubble14, R.drawable.gpebubble14a); });
        bubbleViews[15].setOnClickListener(v -> {done1(R.drawable.gpebubble15, R.drawable.gpebubble15a); });
        bubbleViews[16].setOnClickListener(v -> {done1(R.drawable.gpebubble16, R.drawable.gpebubble16a); });
        bubbleViews[17].setOnClickListener(v -> {done1(R.drawable.gpebubble17, R.drawable.gpebubble17a); });
        bubbleViews[18].setOnClickListener(v -> {done1(R.drawable.gpebubble18, R.drawable.gpebubble18a); });
        bubbleViews[19].setOnClickListener(v -> {done1(R.drawable.gpebubble19, R.drawable.gpebubble19a); });
        bubbleViews[20].setOnClickListener(v -> {done1(R.drawable.gpebubble20, R.drawable.gpebubble20a); });

    }

    /**
     * Only records the choice and updates the preview. The dialog stays open until done().
     */
    private void done1(int imageId,int backgroundResId){

        this.imageId=imageId;
        this.backgroundResId=backgroundResId;

        gpeccet_bubble_input.setBackgroundResource(imageId);

    }

    @Override
    public void show() {
        // The toggle runs 500 ms later on the main thread, after the dialog's window is up.
        // toggleSoftInput opens the keyboard when it is hidden.
        super.show();
        new Handler(Looper.getMainLooper()).postDelayed(() -> {
            InputMethodManager imm = (InputMethodManager) gpeccet_bubble_input.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
        }, 500);
    }

    @Override
    public void dismiss() {
        // Closes the keyboard using the field's window token, whichever path dismissed the dialog,
        // while the window still holds it.
        View view = gpeccet_bubble_input;
        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        super.dismiss();
    }

    /**
     * The callback is optional. Without one, done() just closes the dialog.
     */
    public void setCompleteCallBack(CompleteCallBack mCompleteCallBack) {
        this.gpemCompleteCallBack = mCompleteCallBack;
    }
    /**
     * Dismisses first, so the keyboard closes before the caller reacts. The EditText keeps its
     * contents after dismissal, so reading it afterwards still gets the typed text.
     */
    private void done(){
        dismiss();
        if (gpemCompleteCallBack != null) {
            // TextUtils.isEmpty covers both a null and a zero-length Editable, so the caller
            // always gets a non-null string.
            String text = TextUtils.isEmpty(gpeccet_bubble_input.getText()) ? "" : gpeccet_bubble_input.getText().toString();
            gpemCompleteCallBack.onComplete(gpeccbubbleTextView, text, gpefontcolor, imageId, backgroundResId, id);
        }
    }
}
