/*
 * Runs at the end of BlurToggleClickListener's fade-out and sets the card's revealed controls to
 * GONE, so once faded they take no space and get no touches.
 */
package com.evvatec.wolpepper.adapter;

import android.animation.Animator;
import android.view.View;

import com.daimajia.androidanimations.library.YoYo;

final class BlurHideCallback implements YoYo.AnimatorCallback {

    final BlurToggleClickListener toggleListener;


    BlurHideCallback(BlurToggleClickListener toggleListener) {
        this.toggleListener = toggleListener;
    }

    @Override
    public final void call(Animator animator) {
        toggleListener.holder.hiddenLayout.setVisibility(View.GONE);
    }

}
