/*
 * Draws a horizontal row of dots for a loading indicator, where one dot at a time swells while the
 * dot before it shrinks back, with the active position stepping along the row and wrapping around.
 * Attributes or defaults fill the count, duration, colors and direction; init then builds the
 * paints and two color animators that blend start to end color and back. onMeasure derives the dot
 * radius and the first dot's center from the view size. A repeating BounceAnimation sets
 * animatedRadius every frame and, on each repeat, advances dotPosition and restarts the color
 * animators. Attaching or showing the view starts the cycle; detaching or hiding stops it, and the
 * change methods stop, rebuild and restart it.
 */
package com.velderia.photo.background.editor.code.gpesplashindicator;

import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.Transformation;

import androidx.core.content.ContextCompat;

import com.velderia.photo.background.editor.R;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class DotProgressBar extends View {

    /**
     * left_direction
     */
    public static final int LEFT_DIRECTION = -1;
    /**
     * right_direction
     */
    public static final int RIGHT_DIRECTION = 1;
    /**
     * is first launch animated.
     */
    private boolean isFirstLaunch = true;
    /**
     * animatedradius.
     */
    private float animatedRadius;
    /**
     * animation time.
     */
    private long animationTime;
    /**
     * dot amount.
     */
    private int dotAmount;
    /**
     * dot position.
     */
    private int dotPosition;
    /**
     * dot radius.
     */
    private float dotRadius;
    /**
     * bounce dot radius.
     */
    private float bounceDotRadius;
    /**
     * x coordinate.
     */
    private float xCoordinate;
    /**
     * primary paint.
     */
    private Paint primaryPaint;
    /**
     * start paint.
     */
    private Paint startPaint;
    /**
     * end paint.
     */
    private Paint endPaint;
    /**
     * start value animator.
     */
    private ValueAnimator startValueAnimator;
    /**
     * end value animator.
     */
    private ValueAnimator endValueAnimator;
    /**
     * start color.
     */
    private int startColor;
    /**
     * end color.
     */
    private int endColor;
    /**
     * animation direction.
     */
    private int animationDirection;

    /**
     * Every constructor reads attributes before init, because init copies startColor, endColor and
     * animationTime into the paints and animators.
     */
    public DotProgressBar(Context context) {
        super(context);
        initializeAttributes(null);
        init();
    }

    public DotProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        initializeAttributes(attrs);
        init();
    }

    public DotProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initializeAttributes(attrs);
        init();
    }

    public DotProgressBar(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initializeAttributes(attrs);
        init();
    }

    /**
     * produce darker color shade
     *
     * @param color color to be transformed
     * @param f     darkening factor (0 < f < 1) used to calculate the RGB values
     * @return the calculated color
     */
    public static int darker(int color, float f) {
        // Each RGB channel is scaled by f and alpha is kept, e.g. ARGB (255, 200, 100, 50) with f
        // 0.8 gives (255, 160, 80, 40); Math.max keeps a negative f from producing negative
        // channels.
        int a = Color.alpha(color);
        int r = Color.red(color);
        int g = Color.green(color);
        int b = Color.blue(color);
        return Color.argb(a,
                Math.max((int) (r * f), 0),
                Math.max((int) (g * f), 0),
                Math.max((int) (b * f), 0));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        setMeasuredDimension(getMeasuredWidth(), getMeasuredHeight());

        // Integer division throughout: a tall view splits its width among the dots, e.g. width 200
        // with 5 dots gives 200/5/4 = 10, otherwise a quarter of the height, e.g. 30 gives 7; with
        // a dotAmount of 0 a tall view throws ArithmeticException here.
        if (getMeasuredHeight() > getMeasuredWidth()) {
            dotRadius = getMeasuredWidth() / dotAmount / 4;
        } else {
            dotRadius = getMeasuredHeight() / 4;
        }
        // The swollen size is a third larger, e.g. radius 10 gives about 13.33.
        bounceDotRadius = dotRadius + (dotRadius / 3);
        // Each dot is 2r wide with an r gap, so 5 dots at r = 10 span 100 + 40 = 140; half the
        // leftover width centers the row, e.g. width 200 gives a margin of 30 and a first center
        // at 40.
        final float dotsWidth = dotAmount * (float) (2 * dotRadius)
                + dotRadius * (dotAmount - 1);
        final float allDotsWidth = (getMeasuredWidth() - dotsWidth) / 2;
        xCoordinate = allDotsWidth + dotRadius;
    }

    private void initializeAttributes(AttributeSet attrs) {
        if (attrs != null) {
            TypedArray typedArray = getContext().getTheme().obtainStyledAttributes(attrs,
                    R.styleable.DotProgressBar, 0, 0);
            try {
                // styleable indices: 0 amount, 1 direction, 2 duration, 3 end color, 4 start color
                setDotAmount(typedArray.getInteger(0, 5));
                animationTime = typedArray.getInteger(2,
                        getResources().getInteger(android.R.integer.config_mediumAnimTime));
                setAnimationTime(animationTime);
                setStartColor(typedArray.getInteger(4,
                        ContextCompat.getColor(getContext(), R.color.colorAccent)));
                setEndColor(typedArray.getInteger(3,
                        ContextCompat.getColor(getContext(), R.color.colorAccent)));
                setAnimationDirection(typedArray.getInt(1,
                        RIGHT_DIRECTION));
            } finally {
                typedArray.recycle();
            }
        } else {
            // Without attributes: 5 dots, the platform medium animation time, colorAccent as both
            // colors so no visible color change, and left-to-right direction.
            setDotAmount(5);
            setAnimationTime(getResources().getInteger(android.R.integer.config_mediumAnimTime));
            setStartColor(ContextCompat.getColor(getContext(), R.color.colorAccent));
            setEndColor(ContextCompat.getColor(getContext(), R.color.colorAccent));
            setAnimationDirection(RIGHT_DIRECTION);
        }
    }

    private void init() {
        // Also called by reinitialize, so every change builds fresh paints and animators from the
        // current fields; startPaint and endPaint begin as copies holding startColor.
        primaryPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG);
        primaryPaint.setColor(startColor);
        primaryPaint.setStrokeJoin(Paint.Join.ROUND);
        primaryPaint.setStrokeCap(Paint.Cap.ROUND);
        primaryPaint.setStrokeWidth(20);
        startPaint = new Paint(primaryPaint);
        endPaint = new Paint(primaryPaint);
        // ofInt with ArgbEvaluator blends each channel separately, so each value is a valid mix;
        // this animator takes the growing dot from start to end color over one cycle.
        startValueAnimator = ValueAnimator.ofInt(startColor, endColor);
        startValueAnimator.setDuration(animationTime);
        startValueAnimator.setEvaluator(new ArgbEvaluator());
        startValueAnimator.addUpdateListener(valueAnimator -> startPaint
                .setColor((Integer) valueAnimator.getAnimatedValue()));
        // The mirror blend, end back to start color, for the shrinking dot, with the same
        // duration.
        endValueAnimator = ValueAnimator.ofInt(endColor, startColor);
        endValueAnimator.setDuration(animationTime);
        endValueAnimator.setEvaluator(new ArgbEvaluator());
        endValueAnimator.addUpdateListener(valueAnimator -> endPaint
                .setColor((Integer) valueAnimator.getAnimatedValue()));
    }

    /**
     * field setter
     *
     * @param dotAmount dot amount.
     */
    void setDotAmount(int dotAmount) {
        this.dotAmount = dotAmount;
    }

    /**
     * field setter
     *
     * @param startColor start color hex.
     */
    void setStartColor(int startColor) {
        this.startColor = startColor;
    }

    /**
     * field setter
     *
     * @param endColor end color hex.
     */
    void setEndColor(int endColor) {
        this.endColor = endColor;
    }

    /**
     * field setter
     *
     * @param animationTime animation time.
     */
    void setAnimationTime(long animationTime) {
        this.animationTime = animationTime;
    }

    /**
     * field setter
     *
     * @param dotPosition dot position.
     */
    private void setDotPosition(int dotPosition) {
        this.dotPosition = dotPosition;
    }

    /**
     * @param amount set dotamount programatically
     */
    public void changeDotAmount(int amount) {
        // The position is reset to 0 so it stays below the new count and onMeasure, rerun through
        // requestLayout, spaces the new number of dots.
        stopAnimation();
        setDotAmount(amount);
        setDotPosition(0);
        reinitialize();
    }

    /**
     * @param color change startcolor programatically
     */
    public void changeStartColor(int color) {
        stopAnimation();
        setStartColor(color);
        reinitialize();
    }

    /**
     * @param color set end color programatically
     */
    public void changeEndColor(int color) {
        stopAnimation();
        setEndColor(color);
        reinitialize();
    }

    /**
     * @param time set duration programatically
     */
    public void changeAnimationTime(long time) {
        stopAnimation();
        setAnimationTime(time);
        reinitialize();
    }

    /**
     * @param direction set animation direction programatically
     */
    public void changeAnimationDirection(int direction) {
        // No restart is needed, since onDraw reads the direction on every frame.
        setAnimationDirection(direction);
    }

    /**
     * @return animation direction
     */
    public int getAnimationDirection() {
        return animationDirection;
    }

    /**
     * field setter
     *
     * @param animationDirection animation direction.
     */
    void setAnimationDirection(int animationDirection) {
        this.animationDirection = animationDirection;
    }

    void reinitialize() {
        // requestLayout makes onMeasure recompute the radius and first center, and startAnimation
        // replaces the animation cleared by the caller.
        init();
        requestLayout();
        startAnimation();
    }

    private void drawCirclesLeftToRight(Canvas canvas, float animatedRadius) {
        // Dot i is centered 3r times its index from the first center, e.g. r = 10 gives centers at
        // 40, 70, 100 and so on.
        float xPositionModifier = 0;
        for (int i = 0; i < dotAmount; i++) {
            drawCircles(canvas, i, xPositionModifier, animatedRadius);
            xPositionModifier += 3 * dotRadius;
        }
    }

    private void drawCirclesRightToLeft(Canvas canvas, float animatedRadius) {
        float xPositionModifier = 0;
        // The index runs backward while the offset grows, so the last dot is leftmost and the
        // active dot travels right to left.
        for (int i = dotAmount - 1; i >= 0; i--) {
            drawCircles(canvas, i, xPositionModifier, animatedRadius);
            xPositionModifier += 3 * dotRadius;
        }
    }

    /**
     * main method for drawing circles on canvas.
     *
     * @param canvas           canvas.
     * @param i                loop index.
     * @param xPos             x position modifier.
     * @param animatedRadius   animated radius.
     */
    private void drawCircles(Canvas canvas, int i, float xPos, float animatedRadius) {
        // The dot before the active one shrinks, and when the active index wraps to 0 the last dot
        // shrinks instead; before the first repeat that wrap case is skipped because no dot has
        // swollen yet. E.g. 5 dots at position 0 after a wrap: dot 0 grows, dot 4 shrinks.
        if (dotPosition == i)
            drawCircleUp(canvas, xPos, animatedRadius);
        else if ((i == dotAmount - 1 && dotPosition == 0 && !isFirstLaunch)
                || dotPosition - 1 == i) {
            drawCircleDown(canvas, xPos, animatedRadius);
        } else
            drawCircle(canvas, xPos);
    }

    private void drawCircleUp(Canvas canvas, float xPositionModifier, float animatedRadius) {
        // Radius goes from r to the swollen size as animatedRadius rises, while drawCircleDown
        // goes the other way, so the two radii always add up to r plus the swollen size.
        canvas.drawCircle(xCoordinate + xPositionModifier, getMeasuredHeight() / 2,
                dotRadius + animatedRadius, startPaint);
    }

    private void drawCircle(Canvas canvas, float xPositionModifier) {
        canvas.drawCircle(xCoordinate + xPositionModifier, getMeasuredHeight() / 2, dotRadius,
                primaryPaint);
    }

    private void drawCircleDown(Canvas canvas, float xPositionModifier, float animatedRadius) {
        canvas.drawCircle(xCoordinate + xPositionModifier, getMeasuredHeight() / 2,
                bounceDotRadius - animatedRadius, endPaint);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Any negative direction draws right to left; zero or positive draws left to right.
        if (animationDirection < 0)
            drawCirclesRightToLeft(canvas, animatedRadius);
        else
            drawCirclesLeftToRight(canvas, animatedRadius);
    }

    /**
     * method for stopping animation.
     */
    private void stopAnimation() {
        // clearAnimation cancels BounceAnimation, so no more repeats advance dotPosition;
        // postInvalidate redraws with the last animatedRadius left in place.
        clearAnimation();
        postInvalidate();
    }

    /**
     * method for starting animation.
     */
    private void startAnimation() {
        // Each call builds a new BounceAnimation, and View.startAnimation replaces any current
        // one, so repeated calls from attach and visibility changes do not stack.
        BounceAnimation bounceAnimation = new BounceAnimation();
        bounceAnimation.setDuration(animationTime);
        bounceAnimation.setRepeatCount(Animation.INFINITE);
        bounceAnimation.setInterpolator(new LinearInterpolator());
        bounceAnimation.setAnimationListener(new AnimationListener() {
            @Override
            public void onAnimationRepeat(Animation animation) {
                // A repeat means the growing dot reached full size, so the next dot becomes
                // active; e.g. with 5 dots the position runs 0 to 4 and back to 0.
                dotPosition++;
                if (dotPosition == dotAmount)
                    dotPosition = 0;
                startValueAnimator.start();
                // The end blend is skipped on the first repeat only; isFirstLaunch is never set
                // back to true, even across restarts.
                if (!isFirstLaunch)
                    endValueAnimator.start();
                isFirstLaunch = false;
            }
        });
        startAnimation(bounceAnimation);
    }

    /**
     * bounce animation class.
     */
    private class BounceAnimation extends Animation {

        /**
         * default constructor.
         */
        public BounceAnimation() {
            super();
        }

        @Override
        protected void applyTransformation(float interpolatedTime, Transformation t) {
            super.applyTransformation(interpolatedTime, t);
            // Linear interpolation ramps animatedRadius from 0 to the swollen size minus r in each
            // cycle, e.g. 0 to about 3.33 for r = 10; invalidate redraws every frame with the new
            // value.
            animatedRadius = (bounceDotRadius - dotRadius) * interpolatedTime;
            invalidate();
        }
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        // Any other value, which is VISIBLE, starts a new animation.
        if (visibility == GONE || visibility == INVISIBLE)
            stopAnimation();
        else
            startAnimation();
    }

    @Override
    protected void onDetachedFromWindow() {
        // Stopping before detaching ensures no repeat callbacks or redraws run while the view is
        // off screen.
        stopAnimation();
        super.onDetachedFromWindow();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // A new cycle starts on each attach, continuing from the current dotPosition.
        startAnimation();
    }

    @Retention(RetentionPolicy.SOURCE)
    public @interface AnimationDirection {
    }

}
