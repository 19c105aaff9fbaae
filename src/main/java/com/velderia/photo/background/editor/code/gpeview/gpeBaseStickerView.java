/*
 * Holds one sticker bitmap drawn through gpematrix over a view that covers the whole canvas. The
 * first time both a bitmap and a size are known, gpeplace centres it once; after that only touches
 * change the matrix. ACTION_DOWN picks a mode from what the finger hits, checking delete, resize
 * and flip handles before the image itself; moves then drag or resize by the change since the
 * previous event, and a handle acts only if the finger lifts still on it. Subclasses supply flip,
 * double-tap and overlay behaviour through the empty hooks and by setting gpeflipBmp.
 */
package com.velderia.photo.background.editor.code.gpeview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.velderia.photo.background.editor.R;

/**
 * Shared code of the canvas stickers: the view fills the canvas and draws one bitmap through a
 * matrix, which touches move, and the corner handle resizes and rotates.
 */
public abstract class gpeBaseStickerView<V extends gpeBaseStickerView<V>> extends View {

    /** What the editor hears from every sticker; each sticker type names it OperationListener. */
    public interface Listener<V> {
        void onDeleteClick();

        /**
         * Called with onTop on every touch that starts a drag on the image.
         */
        void onEdit(V view);

        void onTop(V view);
    }

    /**
     * Chosen on ACTION_DOWN and cleared on ACTION_UP.
     */
    private static final int NONE = 0, DRAG = 1, RESIZE = 2, DELETE = 3, FLIP = 4;
    /**
     * Half of Long.MIN_VALUE so eventTime minus it stays a large positive number; with MIN_VALUE
     * itself the subtraction would overflow to a negative number and count as a double tap.
     */
    private static final long NO_TAP = Long.MIN_VALUE / 2;

    protected Listener<V> gpelistener;
    protected Bitmap gpemBitmap;
    /**
     * Null means the sticker has no flip handle; it is then neither drawn nor hit.
     */
    protected Bitmap gpeflipBmp;
    protected final Matrix gpematrix = new Matrix();
    protected final Paint gpepaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    private final Paint gpeframePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Bitmap gpedeleteBmp, gperesizeBmp;
    // Corners of the drawn image: top-left, top-right, bottom-right, bottom-left.
    private final float[] gpepts = new float[8];
    /**
     * gpeplaced makes the first fit happen once; a later setBitmap keeps the current matrix even
     * if the new bitmap has another size.
     */
    private boolean gpeinEdit, gpedisabled, gpeplaced;
    private int gpemode = NONE;
    private float gpelastX, gpelastY;
    /**
     * Time of the last down that started a drag, or NO_TAP.
     */
    private long gpelastDown = NO_TAP;

    public gpeBaseStickerView(Context context) {
        super(context);
        gpeframePaint.setColor(Color.GRAY);
        gpeframePaint.setStyle(Paint.Style.STROKE);
        gpeframePaint.setStrokeWidth(3);
        gpedeleteBmp = BitmapFactory.decodeResource(getResources(), R.drawable.gpeic_delete);
        gperesizeBmp = BitmapFactory.decodeResource(getResources(), R.drawable.gpeic_resize);
    }

    protected void gpeonFlip() {
    }

    protected void gpeonDoubleTap() {
    }

    /** Drawn over the image, under the frame (the bubble's text). */
    protected void gpedrawOver(Canvas canvas) {
    }

    public void setOperationListener(Listener<V> listener) {
        gpelistener = listener;
    }

    public void setBitmap(Bitmap bitmap) {
        gpemBitmap = bitmap;
        // Before layout the width is 0, so placing waits for onSizeChanged.
        if (!gpeplaced && getWidth() > 0) {
            gpeplace();
        }
        invalidate();
    }

    public void setImageResource(int resId) {
        setBitmap(BitmapFactory.decodeResource(getResources(), resId));
    }

    public void setInEdit(boolean inEdit) {
        gpeinEdit = inEdit;
        invalidate();
    }

    /** true while an effect is applied: every touch then passes on. */
    public void setenable(boolean enable) {
        gpedisabled = enable;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (!gpeplaced && gpemBitmap != null) {
            gpeplace();
        }
    }

    // Centred, scaled to fill three quarters of the canvas's width or height.
    private void gpeplace() {
        // A 500 × 500 bitmap on a 1000 × 800 canvas: min(2, 1.6) × 0.75 = 1.2, so it becomes 600 ×
        // 600 with its top-left at (200, 100).
        float s = 0.75f * Math.min((float) getWidth() / gpemBitmap.getWidth(),
                (float) getHeight() / gpemBitmap.getHeight());
        gpematrix.setScale(s, s);
        gpematrix.postTranslate((getWidth() - s * gpemBitmap.getWidth()) / 2,
                (getHeight() - s * gpemBitmap.getHeight()) / 2);
        gpeplaced = true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (gpemBitmap == null) {
            return;
        }
        canvas.drawBitmap(gpemBitmap, gpematrix, gpepaint);
        gpedrawOver(canvas);
        if (!gpeinEdit) {
            return;
        }
        gpecorners();
        // Draws the four edges; the modulo joins the last corner back to the first.
        for (int i = 0; i < 8; i += 2) {
            canvas.drawLine(gpepts[i], gpepts[i + 1], gpepts[(i + 2) % 8], gpepts[(i + 3) % 8], gpeframePaint);
        }
        // Delete sits on the top-left corner, resize on the bottom-right and flip on the
        // top-right.
        gpedrawHandle(canvas, gpedeleteBmp, 0);
        gpedrawHandle(canvas, gperesizeBmp, 4);
        if (gpeflipBmp != null) {
            gpedrawHandle(canvas, gpeflipBmp, 2);
        }
    }

    private void gpecorners() {
        float w = gpemBitmap.getWidth(), h = gpemBitmap.getHeight();
        float[] p = {0, 0, w, 0, w, h, 0, h};
        gpematrix.mapPoints(gpepts, p);
    }

    private void gpedrawHandle(Canvas canvas, Bitmap b, int i) {
        canvas.drawBitmap(b, gpepts[i] - b.getWidth() / 2f, gpepts[i + 1] - b.getHeight() / 2f, null);
    }

    private boolean gpeonHandle(Bitmap b, int i, float x, float y) {
        // Hit if within half the handle's width of the corner; false for a missing handle.
        return b != null && Math.hypot(x - gpepts[i], y - gpepts[i + 1]) <= b.getWidth() / 2f;
    }

    private boolean gpeinside(float x, float y) {
        // Maps the touch back into bitmap coordinates, so a rotated or scaled sticker is hit only
        // over its own pixels.
        Matrix inverse = new Matrix();
        gpematrix.invert(inverse);
        float[] p = {x, y};
        inverse.mapPoints(p);
        return p[0] >= 0 && p[1] >= 0 && p[0] <= gpemBitmap.getWidth() && p[1] <= gpemBitmap.getHeight();
    }

    @Override
    @SuppressWarnings("unchecked")
    public boolean onTouchEvent(MotionEvent event) {
        if (gpedisabled || gpemBitmap == null) {
            return false;
        }
        float x = event.getX(), y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Corners are refreshed because the matrix may have changed since the last draw.
                gpecorners();
                if (gpeinEdit && gpeonHandle(gpedeleteBmp, 0, x, y)) {
                    gpemode = DELETE;
                } else if (gpeinEdit && gpeonHandle(gperesizeBmp, 4, x, y)) {
                    gpemode = RESIZE;
                } else if (gpeinEdit && gpeonHandle(gpeflipBmp, 2, x, y)) {
                    gpemode = FLIP;
                } else if (gpeinside(x, y)) {
                    gpemode = DRAG;
                    gpelistener.onEdit((V) this);
                    gpelistener.onTop((V) this);
                    // A second drag-start within the double-tap timeout counts; resetting to
                    // NO_TAP stops a third tap from counting again.
                    if (event.getEventTime() - gpelastDown < ViewConfiguration.getDoubleTapTimeout()) {
                        gpelastDown = NO_TAP;
                        gpeonDoubleTap();
                    } else {
                        gpelastDown = event.getEventTime();
                    }
                } else {
                    // Refusing the down lets the touch reach the views beneath, such as other
                    // stickers, and this view gets no more events of that gesture.
                    return false;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (gpemode == DRAG) {
                    // Moves by the change since the previous event, which gpelastX and gpelastY
                    // hold.
                    gpematrix.postTranslate(x - gpelastX, y - gpelastY);
                } else if (gpemode == RESIZE) {
                    gperesize(x, y);
                }
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
                // A handle's tap counts when the finger lifts still on it.
                gpecorners();
                if (gpemode == DELETE && gpeonHandle(gpedeleteBmp, 0, x, y)) {
                    gpelistener.onDeleteClick();
                } else if (gpemode == FLIP && gpeonHandle(gpeflipBmp, 2, x, y)) {
                    gpeonFlip();
                }
                gpemode = NONE;
                break;
        }
        // Saved after every event, including the down, so the first move measures from where the
        // finger landed.
        gpelastX = x;
        gpelastY = y;
        return true;
    }

    // Scales by the change of the finger's distance from the image centre and rotates by the change
    // of its angle around it.
    private void gperesize(float x, float y) {
        float[] c = {gpemBitmap.getWidth() / 2f, gpemBitmap.getHeight() / 2f};
        gpematrix.mapPoints(c);
        // Example: the finger goes from 100 px to 150 px from the centre and from 0° to 90° around
        // it, so the sticker grows 1.5 times and turns 90° clockwise on screen, both about its own
        // centre.
        double d0 = Math.hypot(gpelastX - c[0], gpelastY - c[1]);
        double d1 = Math.hypot(x - c[0], y - c[1]);
        if (d0 < 1 || d1 < 10) {
            return; // keeps the matrix invertible
        }
        float s = (float) (d1 / d0);
        gpematrix.postScale(s, s, c[0], c[1]);
        gpematrix.postRotate((float) Math.toDegrees(Math.atan2(y - c[1], x - c[0])
                - Math.atan2(gpelastY - c[1], gpelastX - c[0])), c[0], c[1]);
    }
}
