package com.evvatec.wolpepper.adapter;

import com.afollestad.materialdialogs.f;

/**
 * The Cancel handler only closes the dialog; nothing is stored.
 */
final class DismissDialogCallback implements f.i {

    final WallpaperAdapter adapter;

    DismissDialogCallback(WallpaperAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public final void a(f dialog) {
        dialog.dismiss();
    }

}
