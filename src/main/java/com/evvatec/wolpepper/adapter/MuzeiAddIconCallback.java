/*
 * Runs at the start of a fade-in after a wallpaper leaves the active list and switches the card's
 * Muzei button back to the add icon as the fade begins.
 */
package com.evvatec.wolpepper.adapter;

import android.animation.Animator;

import com.daimajia.androidanimations.library.YoYo;
import com.evvatec.wolpepper.R;

final class MuzeiAddIconCallback implements YoYo.AnimatorCallback {

    final AddToMuzeiClickListener addToMuzeiListener;


    MuzeiAddIconCallback(AddToMuzeiClickListener addToMuzeiListener) {
        this.addToMuzeiListener = addToMuzeiListener;
    }

    @Override
    public final void call(Animator animator) {
        addToMuzeiListener.holder.addToMuzeiButton
                .setImageResource(R.drawable.ic_action_add_to_muzei);
    }

}
