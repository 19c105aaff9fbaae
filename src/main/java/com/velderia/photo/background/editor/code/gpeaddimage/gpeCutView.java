package com.velderia.photo.background.editor.code.gpeaddimage;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Shows a photo fitted to the view and records the outline the finger traces over it, in view
 * coordinates. A new touch starts a new outline.
 */
public class gpeCutView extends View {

    private Bitmap gpebitmap;
    private final Path gpepath = new Path();
    private final Paint gpelinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint gpebitmapPaint = new Paint(Paint.FILTER_BITMAP_FLAG);

    public gpeCutView(Context context, AttributeSet attrs) {
        super(context, attrs);
        gpelinePaint.setStyle(Paint.Style.STROKE);
        gpelinePaint.setStrokeWidth(3 * getResources().getDisplayMetrics().density);
        gpelinePaint.setColor(Color.RED);
    }

    public void setBitmap(Bitmap bitmap) {
        gpebitmap = bitmap;
        invalidate();
    }

    // Photo space to view space: scaled to fit and centred.
    private Matrix gpefit() {
        Matrix matrix = new Matrix();
        matrix.setRectToRect(new RectF(0, 0, gpebitmap.getWidth(), gpebitmap.getHeight()),
                new RectF(0, 0, getWidth(), getHeight()), Matrix.ScaleToFit.CENTER);
        return matrix;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawBitmap(gpebitmap, gpefit(), gpebitmapPaint);
        canvas.drawPath(gpepath, gpelinePaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                gpepath.reset();
                gpepath.moveTo(event.getX(), event.getY());
                break;
            case MotionEvent.ACTION_MOVE:
                gpepath.lineTo(event.getX(), event.getY());
                break;
            case MotionEvent.ACTION_UP:
                gpepath.lineTo(event.getX(), event.getY());
                gpepath.close();
                break;
        }
        invalidate();
        return true;
    }

    /**
     * The part of the photo inside the outline at the photo's own resolution, cropped to the
     * outline's bounds, transparent outside it; null when no area has been traced.
     */
    public Bitmap getCut() {
        Matrix inverse = new Matrix();
        gpefit().invert(inverse);
        Path path = new Path(gpepath);
        path.transform(inverse);
        RectF bounds = new RectF();
        path.computeBounds(bounds, true);
        Rect crop = new Rect();
        bounds.roundOut(crop);
        if (!crop.intersect(0, 0, gpebitmap.getWidth(), gpebitmap.getHeight()) || crop.isEmpty()) {
            return null;
        }
        Bitmap cut = Bitmap.createBitmap(crop.width(), crop.height(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(cut);
        canvas.translate(-crop.left, -crop.top);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        canvas.drawPath(path, paint);
        // SRC_IN keeps the photo only where the filled outline was drawn.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(gpebitmap, 0, 0, paint);
        return cut;
    }
}
