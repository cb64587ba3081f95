/*
 * Receives the name typed for a new list and asks AppUtils.createMuzeiList to create it, passing
 * false as its last argument where CreateNamedListListener passes true. It then branches on the
 * returned code.
 */
package com.evvatec.wolpepper.adapter;

import android.app.Activity;

import com.afollestad.materialdialogs.MaterialDialog;
import com.evvatec.wolpepper.R;
import com.evvatec.wolpepper.models.Wallpaper;
import com.evvatec.wolpepper.utils.AppUtils;

final class CreateListNameListener implements MaterialDialog.InputCallback {

    final Wallpaper wallpaper;

    final WallpaperAdapter adapter;

    final String createdAt;

    CreateListNameListener(WallpaperAdapter adapter,
                           Wallpaper wallpaper,
                           String createdAt) {
        this.adapter = adapter;
        this.wallpaper = wallpaper;
        this.createdAt = createdAt;
    }

    @Override
    public final void onInput(MaterialDialog dialog, CharSequence listName) {
        // A code of -4 means the name already exists and -3 means the list limit is reached; any
        // other code is treated as success.
        switch (AppUtils.createMuzeiList(adapter.context, listName.toString(), wallpaper.id,
                createdAt, wallpaper.author, wallpaper.name, false)) {
            case -4:
                com.e.a.b_2.a((Activity) adapter.context)
                        .a(adapter.context.getString(R.string.muzei_name_already_exist_title))
                        .b(adapter.context.getString(R.string.muzei_name_already_exist_desc))
                        .c(R.color.alert_default_error_background)
                        .a(5000L) // stay for 5 seconds
                        .b();
                break;
            // This case reuses the per-list image title string, paired with a description about
            // the list count.
            case -3: // max list count reached
                com.e.a.b_2.a((Activity) adapter.context)
                        .a(adapter.context.getString(R.string.maximum_image_in_list_reached_title))
                        .b(adapter.context.getString(R.string.maximum_list_reached_desc))
                        .c(R.color.alert_default_error_background)
                        .b();
                break;
            default:
                // addToList writes the id, date, author and link entries under this list name,
                // reports its own outcome and sets the wallpaper's premium flag when the add
                // works.
                WallpaperAdapter.addToList(adapter.context, listName.toString(), wallpaper, createdAt);
                com.e.a.b_2.a((Activity) adapter.context)
                        .b(listName.toString() + adapter.context.getString(R.string.list_created_toast_text))
                        .c(R.color.colorAccent)
                        .b();
                break;
        }
    }

}
