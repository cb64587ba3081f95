package com.evvatec.wolpepper.adapter;

import android.support.v4.content.ContextCompat;

import com.afollestad.materialdialogs.f;
import com.evvatec.wolpepper.R;
import com.evvatec.wolpepper.model.Wallpaper;

/**
 * Runs when the create-new-list option is chosen. It closes the picker first so two dialogs are
 * never open together.
 */
final class CreateListDialogCallback implements f.i {

    final AddToListLongClickListener longClickListener;

    CreateListDialogCallback(AddToListLongClickListener longClickListener) {
        this.longClickListener = longClickListener;
    }

    @Override
    public final void a(f dialog) {
        dialog.dismiss();
        WallpaperAdapter adapter = longClickListener.adapter;
        Wallpaper wallpaper = longClickListener.wallpaper;
        String createdAt = longClickListener.createdAt;
        new f.a_2(adapter.context)
                .a(adapter.context.getString(R.string.muzei_create_list_title))
                .b(adapter.context.getString(R.string.muzei_create_list_desc))
                .d()
                .i(ContextCompat.getColor(adapter.context, R.color.alert_default_error_background))
                .a(adapter.context.getString(R.string.list_name_hint),
                        new CreateListNameListener(adapter, wallpaper, createdAt))
                .f();
    }

}
