/*
 * Closes the dialog whose negative button it is attached to, as with the cancel choice of the
 * first-list dialog; the click never uses the stored adapter.
 */
package com.evvatec.wolpepper.adapter;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

final class DismissDialogCallback implements MaterialDialog.SingleButtonCallback {

    final WallpaperAdapter adapter;

    DismissDialogCallback(WallpaperAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public final void onClick(MaterialDialog dialog, DialogAction which) {
        dialog.dismiss();
    }

}
