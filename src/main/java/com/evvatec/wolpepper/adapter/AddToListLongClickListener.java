/*
 * Handles a long press on a card's Muzei button by showing a dialog that lists the names returned
 * by AppUtils.getMuzeiListNames. Picking a name hands control to ExistingListSelectedCallback, and
 * the positive button hands it to CreateListDialogCallback. Both callbacks read this listener's
 * adapter, wallpaper, createdAt and holder fields, which carry the card's state into the later
 * dialogs.
 */
package com.evvatec.wolpepper.adapter;

import android.view.View;

import com.afollestad.materialdialogs.MaterialDialog;
import com.evvatec.wolpepper.R;
import com.evvatec.wolpepper.adapter.WallpaperAdapter.WallpaperViewHolder;
import com.evvatec.wolpepper.models.Wallpaper;
import com.evvatec.wolpepper.utils.AppUtils;

import java.util.ArrayList;

final class AddToListLongClickListener implements View.OnLongClickListener {

    final WallpaperAdapter adapter;
    final Wallpaper wallpaper;
    final WallpaperViewHolder holder;
    final String createdAt;

    AddToListLongClickListener(WallpaperAdapter adapter,
                               Wallpaper wallpaper, String createdAt, WallpaperViewHolder holder) {
        this.adapter = adapter;
        this.wallpaper = wallpaper;
        this.createdAt = createdAt;
        this.holder = holder;
    }

    @Override
    public final boolean onLongClick(View v) {
        ArrayList<String> listNames = AppUtils.getMuzeiListNames(adapter.context);
        new MaterialDialog.Builder(adapter.context)
                .title(adapter.context
                        .getString(R.string.muzei_select_list_to_add_wallpaper_to))
                .items(listNames)
                .itemsCallback(new ExistingListSelectedCallback(this))
                .positiveText(adapter.context.getString(R.string.create_new_list))
                .onPositive(new CreateListDialogCallback(this))
                .show();
        // Returning true consumes the long press, so no ordinary click fires after it.
        return true;
    }

}
