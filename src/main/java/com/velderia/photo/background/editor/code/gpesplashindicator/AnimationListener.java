package com.velderia.photo.background.editor.code.gpesplashindicator;

import android.view.animation.Animation;

/**
 * An Animation.AnimationListener whose callbacks do nothing, so DotProgressBar overrides only the one it needs.
 */
public abstract class AnimationListener implements Animation.AnimationListener {
    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }
}
