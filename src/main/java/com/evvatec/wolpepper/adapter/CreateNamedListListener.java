/*
 * Handles the name typed for the very first list: it creates the list with true as
 * createMuzeiList's last argument and adds the wallpaper to the active list. It then marks the
 * wallpaper premium and rebinds every card.
 */
package com.evvatec.wolpepper.adapter;

import android.app.Activity;

import com.afollestad.materialdialogs.MaterialDialog;
import com.evvatec.wolpepper.R;
import com.evvatec.wolpepper.models.Wallpaper;
import com.evvatec.wolpepper.utils.AppUtils;

final class CreateNamedListListener implements MaterialDialog.InputCallback {

    final Wallpaper wallpaper;

    final WallpaperAdapter adapter;

    final String createdAt;

    CreateNamedListListener(WallpaperAdapter adapter,
                            Wallpaper wallpaper,
                            String createdAt) {
        this.adapter = adapter;
        this.wallpaper = wallpaper;
        this.createdAt = createdAt;
    }

    @Override
    public final void onInput(MaterialDialog dialog, CharSequence listName) {
        // The return codes of both calls go unchecked, so the steps below run whatever the
        // outcome.
        AppUtils.createMuzeiList(adapter.context, listName.toString(),
                wallpaper.id, createdAt, wallpaper.author, wallpaper.name, true);
        AppUtils.addToActiveList(adapter.context, wallpaper.id,
                createdAt, wallpaper.author, wallpaper.name);
        com.e.a.b_2.a((Activity) adapter.context)
                .a(listName.toString() + adapter.context.getString(R.string.list_created_toast_text))
                .b(adapter.context.getString(R.string.muzei_select_as_source_note))
                .c(R.color.colorAccent)
                .b(new OpenMuzeiClickListener(adapter))
                .c()
                .b();
        wallpaper.premium = true; // refresh card view on main
        // A full notifyDataSetChanged rebinds every card, which redraws this card's icon from
        // premium instead of animating it.
        adapter.notifyDataSetChanged();
    }

}
