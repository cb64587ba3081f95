package com.evvatec.wolpepper.utils;

import android.animation.ValueAnimator;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.widget.ImageView;

/**
 * Moves the preview's saturation along with the animator: each frame sets the matrix to the
 * animated value and filters the image view with it, ending at targetSaturation.
 */
public final class ColorMatrixUpdateListener implements ValueAnimator.AnimatorUpdateListener {
    private final ColorMatrix colorMatrix;
    private final ImageView imageView;
    private final float targetSaturation;

    public ColorMatrixUpdateListener(ColorMatrix colorMatrix, ImageView imageView, float targetSaturation) {
        this.colorMatrix = colorMatrix;
        this.imageView = imageView;
        this.targetSaturation = targetSaturation;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        float saturation = animation.getAnimatedFraction() >= 1f ? targetSaturation : (float) animation.getAnimatedValue();
        colorMatrix.setSaturation(saturation);
        imageView.setColorFilter(new ColorMatrixColorFilter(colorMatrix));
    }
}
