/*
 * Adds the wallpaper to the list picked in the long-press dialog. When that list is the active one
 * and the add succeeded, it swaps the card's Muzei icon through ListSelectedIconCallback as a
 * fade-in starts.
 */
package com.evvatec.wolpepper.adapter;

import android.view.View;

import com.afollestad.materialdialogs.MaterialDialog;
import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.evvatec.wolpepper.utils.AppUtils;

final class ExistingListSelectedCallback implements MaterialDialog.ListCallback {

    final AddToListLongClickListener longClickListener;

    ExistingListSelectedCallback(AddToListLongClickListener longClickListener) {
        this.longClickListener = longClickListener;
    }

    @Override
    public final void onSelection(MaterialDialog dialog, View itemView, int position, CharSequence listName) {
        // The active name is read before adding, so it can be compared with the chosen name below.
        String activeListName = AppUtils.getActiveListName(longClickListener.adapter.context);
        boolean added = WallpaperAdapter.addToList(longClickListener.adapter.context, listName.toString(),
                longClickListener.wallpaper, longClickListener.createdAt);

        // check if added to active list
        if (listName.toString().equals(activeListName) && added) {

            // addToList has already set premium on success; setting it again here only affects the
            // case where the active list was chosen.
            longClickListener.wallpaper.premium = true; // refresh card view on main

            YoYo.with(Techniques.FadeIn)
                    .onStart(new ListSelectedIconCallback(this))
                    .playOn(longClickListener.holder.addToMuzeiButton);
        }
    }

}
