/*
 * Runs at the start of BlurToggleClickListener's fade-in and makes the card's hidden controls
 * VISIBLE first, because a GONE view would show nothing while the animation plays.
 */
package com.evvatec.wolpepper.adapter;

import android.animation.Animator;
import android.view.View;

import com.daimajia.androidanimations.library.YoYo;

final class BlurShowCallback implements YoYo.AnimatorCallback {

    final BlurToggleClickListener toggleListener;


    BlurShowCallback(BlurToggleClickListener toggleListener) {
        this.toggleListener = toggleListener;
    }

    @Override
    public final void call(Animator animator) {
        toggleListener.holder.hiddenLayout.setVisibility(View.VISIBLE);
    }

}
