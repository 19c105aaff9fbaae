/*
 * Changes how the paint draws the image. setOpacity sets the paint's alpha. The brightness and
 * contrast setters store their progress and rebuild one colour-matrix filter from both values, so
 * each setter keeps the other's last value. Every change invalidates the view.
 */
package com.velderia.photo.background.editor.code.gpeview;

import android.content.Context;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;

/** The cut image on the editor's canvas, with opacity, brightness and contrast. */
public class gpeStickerViewimage extends gpeBaseStickerView<gpeStickerViewimage> {

    public interface OperationListener extends Listener<gpeStickerViewimage> {
    }

    private int gpebright, gpecontrast;

    public gpeStickerViewimage(Context context) {
        super(context);
    }

    public void setOpacity(int opacity) {
        gpepaint.setAlpha(opacity);
        invalidate();
    }

    public void setBrightProgress(int progress) {
        gpebright = progress;
        gpeapplyColor();
    }

    public void setContrastProgress(int progress) {
        gpecontrast = progress;
        gpeapplyColor();
    }

    // Each channel becomes c * (v - 128) + 128 + bright, with c from 0 (flat grey) to 2.
    private void gpeapplyColor() {
        // For example, contrast 255 and brightness 20 give c = 2 and t = -108. A channel of 100
        // becomes 92, and 200 becomes 292, which is clamped to 255.
        float c = (gpecontrast + 255) / 255f;
        float t = 128 * (1 - c) + gpebright;
        gpepaint.setColorFilter(new ColorMatrixColorFilter(new ColorMatrix(new float[]{
                c, 0, 0, 0, t,
                0, c, 0, 0, t,
                0, 0, c, 0, t,
                0, 0, 0, 1, 0})));
        invalidate();
    }
}
