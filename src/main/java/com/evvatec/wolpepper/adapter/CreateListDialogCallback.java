/*
 * Handles the "create new list" button of the list picker opened by AddToListLongClickListener. It
 * closes the picker and opens a name-input dialog, which passes the name typed there, together
 * with the same wallpaper and date, to CreateListNameListener.
 */
package com.evvatec.wolpepper.adapter;

import android.support.v4.content.ContextCompat;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.evvatec.wolpepper.R;
import com.evvatec.wolpepper.models.Wallpaper;

final class CreateListDialogCallback implements MaterialDialog.SingleButtonCallback {

    final AddToListLongClickListener longClickListener;

    CreateListDialogCallback(AddToListLongClickListener longClickListener) {
        this.longClickListener = longClickListener;
    }

    @Override
    public final void onClick(MaterialDialog dialog, DialogAction which) {
        // The picker is dismissed first, so only the new input dialog stays on screen.
        dialog.dismiss();
        WallpaperAdapter adapter = longClickListener.adapter;
        Wallpaper wallpaper = longClickListener.wallpaper;
        String createdAt = longClickListener.createdAt;
        // The input is prefilled with null, so the field starts empty under the hint.
        new MaterialDialog.Builder(adapter.context)
                .title(adapter.context.getString(R.string.muzei_create_list_title))
                .content(adapter.context.getString(R.string.muzei_create_list_desc))
                .autoDismiss(true)
                .widgetColor(ContextCompat.getColor(adapter.context, R.color.alert_default_error_background))
                .input(adapter.context.getString(R.string.list_name_hint), null,
                        new CreateListNameListener(adapter, wallpaper, createdAt))
                .show();
    }

}
