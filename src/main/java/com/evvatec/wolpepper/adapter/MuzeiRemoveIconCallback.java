/*
 * Runs at the start of a fade-in after a successful add to the active list and sets the card's
 * Muzei button to the remove icon, so the fade shows the new state.
 */
package com.evvatec.wolpepper.adapter;

import android.animation.Animator;

import com.daimajia.androidanimations.library.YoYo;
import com.evvatec.wolpepper.R;

final class MuzeiRemoveIconCallback implements YoYo.AnimatorCallback {

    final AddToMuzeiClickListener addToMuzeiListener;


    MuzeiRemoveIconCallback(AddToMuzeiClickListener addToMuzeiListener) {
        this.addToMuzeiListener = addToMuzeiListener;
    }

    @Override
    public final void call(Animator animator) {
        addToMuzeiListener.holder.addToMuzeiButton
                .setImageResource(R.drawable.ic_action_remove_from_muzei);
    }

}
