/*
 * Starts a wallpaper download on tap unless one is already running or finished, and shows a
 * matching alert in each of the three cases.
 */
package com.evvatec.wolpepper.adapter;

import android.app.Activity;
import android.net.Uri;
import android.view.View;

import com.evvatec.wolpepper.models.Wallpaper;
import com.evvatec.wolpepper.utils.AppUtils;
import com.evvatec.wolpepper.utils.DownloadUtils;

final class DownloadClickListener implements View.OnClickListener {

    final Wallpaper wallpaper;

    final WallpaperAdapter adapter;

    DownloadClickListener(WallpaperAdapter adapter, Wallpaper wallpaper) {
        this.adapter = adapter;
        this.wallpaper = wallpaper;
    }

    @Override
    public final void onClick(View v) {
        // This is checked first, so a second tap during a download does not start another.
        if (DownloadUtils.isDownloading(wallpaper.id)) { // image is downloading
            AppUtils.showDownloadInProgressAlert((Activity) adapter.context, wallpaper);
        } else if (DownloadUtils.isDownloaded(adapter.context, wallpaper.id, false)) {
            AppUtils.showAlreadyDownloadedAlert((Activity) adapter.context, wallpaper);
        } else {
            // The wallpaper's name field holds the download link, the same value addToList saves
            // as the link.
            DownloadUtils.startDownload(adapter.context, Uri.parse(wallpaper.name),
                    wallpaper, false, false, false);
            AppUtils.showDownloadStartedAlert((Activity) adapter.context, wallpaper);
        }
    }

}
