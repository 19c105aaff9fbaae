/*
 * Draws a round wheel of coloured dots and lets a touch choose the dot nearest the finger. eachDot
 * lays out the rings once per call and hands every dot to a callback, so onDraw paints exactly the
 * dots that onTouchEvent tests against. The selected colour lives in gpecolor: setColor changes it
 * without notifying anyone, while a touch also reports it to the listener. onMeasure keeps the
 * view square so the wheel fits it.
 */
package com.photobackground.colorpicker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

/** A colour wheel of dots: hue by angle, saturation by distance from the centre. */
public class gpeColorPickerView extends View {

    public enum WHEEL_TYPE { FLOWER }

    public interface OnColorSelectedListener {
        void onColorSelected(int color);
    }

    /**
     * Receives one dot's centre, radius and colour from eachDot; drawing and hit-testing pass
     * different bodies over the same layout.
     */
    private interface Dot {
        void at(float x, float y, float r, int color);
    }

    private final int gpedensity;
    private int gpecolor;
    private OnColorSelectedListener gpelistener;
    private final Paint gpepaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public gpeColorPickerView(Context context, int density, int color) {
        super(context);
        gpedensity = density;
        gpecolor = color;
    }

    public int getColor() {
        return gpecolor;
    }

    /** Selects a colour without telling the listener. */
    public void setColor(int color) {
        gpecolor = color;
        invalidate();
    }

    public void setOnColorSelectedListener(OnColorSelectedListener listener) {
        gpelistener = listener;
    }

    /**
     * Pixel distance between rings, chosen so the outer ring's dot edge touches the rim: with a
     * 400 px square and density 10, step is 200 / 9.5 ≈ 21.05, the last ring sits at 9 × 21.05 ≈
     * 189.5 and its dot radius 0.5 × 21.05 ≈ 10.5 reaches 200.
     */
    private float step() {
        return Math.min(getWidth(), getHeight()) / 2f / (gpedensity - 0.5f);
    }

    // Ring i has saturation i/(n-1) and about 2*pi*i dots, which grow towards the rim (the FLOWER wheel).
    private void eachDot(Dot dot) {
        float step = step(), cx = getWidth() / 2f, cy = getHeight() / 2f;
        for (int i = 0; i < gpedensity; i++) {
            float sat = i / (gpedensity - 1f);
            // Ring 0 is the single white centre dot, ring 1 gets round(6.28) = 6 dots and ring 2
            // gets 13; dot radius grows from a quarter step at the centre to half a step at the
            // rim.
            int count = Math.max(1, Math.round((float) (2 * Math.PI * i)));
            float r = step * (0.25f + 0.25f * sat);
            for (int j = 0; j < count; j++) {
                // The hue in degrees equals the dot's angle; screen y grows downwards, so hue
                // increases clockwise.
                double a = 2 * Math.PI * j / count;
                dot.at(cx + (float) (i * step * Math.cos(a)), cy + (float) (i * step * Math.sin(a)), r,
                        Color.HSVToColor(new float[]{(float) Math.toDegrees(a), sat, 1f}));
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Uses the width's size, shrunk to the height's unless the height is unspecified, and
        // measures as a square of that side.
        int size = MeasureSpec.getSize(widthMeasureSpec);
        if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.UNSPECIFIED) {
            size = Math.min(size, MeasureSpec.getSize(heightMeasureSpec));
        }
        setMeasuredDimension(size, size);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        gpepaint.setStyle(Paint.Style.FILL);
        eachDot((x, y, r, color) -> {
            gpepaint.setColor(color);
            canvas.drawCircle(x, y, r, gpepaint);
        });
        // The selected colour sits where its hue and saturation put it on the wheel.
        float[] hsv = new float[3];
        // Only hue and saturation place the marker; brightness is ignored, so a dark colour sits
        // where its full-bright version would.
        Color.colorToHSV(gpecolor, hsv);
        double a = Math.toRadians(hsv[0]);
        float step = step(), d = hsv[1] * (gpedensity - 1) * step;
        float x = getWidth() / 2f + (float) (d * Math.cos(a)), y = getHeight() / 2f + (float) (d * Math.sin(a));
        gpepaint.setColor(gpecolor);
        // At 0.6 step the marker is larger than any dot (at most half a step), so it covers the
        // dot it sits on.
        canvas.drawCircle(x, y, step * 0.6f, gpepaint);
        // A dark grey ring around the marker keeps it visible against a dot of the same colour.
        gpepaint.setStyle(Paint.Style.STROKE);
        gpepaint.setStrokeWidth(step * 0.15f);
        gpepaint.setColor(Color.DKGRAY);
        canvas.drawCircle(x, y, step * 0.6f, gpepaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // One-element arrays because the lambda can only capture effectively final locals.
        float[] best = {Float.MAX_VALUE};
        int[] picked = {gpecolor};
        eachDot((x, y, r, color) -> {
            // The nearest dot centre wins whatever the dot's size, so a touch anywhere, even
            // outside the wheel, picks a colour; with strict < the first of equally near dots is
            // kept.
            float d = (float) Math.hypot(x - event.getX(), y - event.getY());
            if (d < best[0]) {
                best[0] = d;
                picked[0] = color;
            }
        });
        // Runs for every touch action, so dragging keeps re-selecting; setColor already redraws.
        setColor(picked[0]);
        if (gpelistener != null) {
            gpelistener.onColorSelected(gpecolor);
        }
        // Always consumes the event so move and up events keep arriving.
        return true;
    }
}
