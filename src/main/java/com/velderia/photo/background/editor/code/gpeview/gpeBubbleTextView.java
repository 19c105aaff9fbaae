/*
 * Draws the sticker's text centred in the middle of its bitmap, shrinking the font until the
 * wrapped text fits. The flip and double-tap hooks are forwarded to the OperationListener. The
 * text starts as a placeholder string resource; setText replaces the text and colour and
 * invalidates the view, so the next draw rebuilds the layout.
 */
package com.velderia.photo.background.editor.code.gpeview;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;

import com.velderia.photo.background.editor.R;

/** A speech bubble on the editor's canvas with its text wrapped inside it. */
public class gpeBubbleTextView extends gpeBaseStickerView<gpeBubbleTextView> {

    public interface OperationListener extends Listener<gpeBubbleTextView> {
        void onFlipClick();

        void onClick(gpeBubbleTextView bubbleTextView);
    }

    /**
     * Kept so that setText can restore it; getmStr then returns the placeholder instead of an
     * empty string.
     */
    private final String gpedefaultStr;
    private String gpemStr;
    private final TextPaint gpetextPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);

    public gpeBubbleTextView(Context context, int textColor, long id, Typeface typeface) {
        super(context);
        gpedefaultStr = context.getString(R.string.double_click_input_text);
        gpemStr = gpedefaultStr;
        gpetextPaint.setColor(textColor);
        gpetextPaint.setTypeface(typeface);
        gpeflipBmp = BitmapFactory.decodeResource(getResources(), R.drawable.gpeic_flip);
    }

    public String getmStr() {
        return gpemStr;
    }

    /** An empty text shows the placeholder again. */
    public void setText(String text, int color) {
        gpemStr = TextUtils.isEmpty(text) ? gpedefaultStr : text;
        gpetextPaint.setColor(color);
        invalidate();
    }

    // The text box is the bubble's middle (70% x 60%); the size shrinks until the wrapped text fits.
    @Override
    protected void gpedrawOver(Canvas canvas) {
        int w = (int) (gpemBitmap.getWidth() * 0.7f);
        int h = (int) (gpemBitmap.getHeight() * 0.6f);
        // For example, a 200x100 bitmap gives a 140x60 box and tries sizes of 20, 18, 16.2 and so
        // on.
        float size = h / 3f;
        StaticLayout layout;
        do {
            gpetextPaint.setTextSize(size);
            layout = StaticLayout.Builder.obtain(gpemStr, 0, gpemStr.length(), gpetextPaint, w)
                    .setAlignment(Layout.Alignment.ALIGN_CENTER).build();
            size *= 0.9f;
        } while (layout.getHeight() > h && size > 4);
        canvas.save();
        // The matrix is applied before the translate, so the offset and the layout are in bitmap
        // coordinates. restore then removes both for later drawing.
        canvas.concat(gpematrix);
        // With a 140-wide box and a 40-pixel-tall layout, the offset is (30, 30).
        canvas.translate((gpemBitmap.getWidth() - w) / 2f, (gpemBitmap.getHeight() - layout.getHeight()) / 2f);
        layout.draw(canvas);
        canvas.restore();
    }

    /**
     * The cast throws ClassCastException unless the registered listener is this class's
     * OperationListener.
     */
    @Override
    protected void gpeonFlip() {
        ((OperationListener) gpelistener).onFlipClick();
    }

    @Override
    protected void gpeonDoubleTap() {
        ((OperationListener) gpelistener).onClick(this);
    }
}
