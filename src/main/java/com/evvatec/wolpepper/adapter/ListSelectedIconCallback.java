/*
 * Runs at the start of the fade-in begun by ExistingListSelectedCallback and sets the card's Muzei
 * button to the remove icon, reaching the button through that callback's long-click listener and
 * holder.
 */
package com.evvatec.wolpepper.adapter;

import android.animation.Animator;

import com.daimajia.androidanimations.library.YoYo;
import com.evvatec.wolpepper.R;

final class ListSelectedIconCallback implements YoYo.AnimatorCallback {

    final ExistingListSelectedCallback existingListCallback;

    ListSelectedIconCallback(ExistingListSelectedCallback existingListCallback) {
        this.existingListCallback = existingListCallback;
    }

    @Override
    public final void call(Animator animator) {
        existingListCallback.longClickListener.holder.addToMuzeiButton
                .setImageResource(R.drawable.ic_action_remove_from_muzei);
    }

}
