/*
 * Handles download-complete broadcasts by running the follow-up actions requested for the finished
 * file on a background thread. Each download id has its own private preferences file. In it, a key
 * equal to the id holds the file path and other keys hold flags for greyscale, wallpaper, sharing
 * and set-as. A failed download just has its file cleared. Otherwise, if a path is stored, the
 * flags are read, the file is cleared, and the file is checked. Only then do the chosen
 * DownloadUtils actions run. The broadcast is held open with goAsync until the task calls finish.
 */
package com.evvatec.wolpepper.utils;

import android.annotation.SuppressLint;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.AsyncTask;

public class DownloadReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(final Context context, Intent intent) {

        // Keeps the broadcast pending after onReceive returns, so the background task can finish
        // the work.
        final PendingResult pendingResult = goAsync();
        // Falls back to -1 when the intent has no id, which then names the preferences file "-1".
        final long downloadId = intent.getLongExtra("extra_download_id", -1);


        AsyncTask<Void, Void, Void> asyncTask = new AsyncTask<Void, Void, Void>() {
            @SuppressLint("ApplySharedPref")
            @Override
            protected final Void doInBackground(Void... params) {

                // For id 42 this opens the file "42", whose key "42" holds the downloaded file's
                // path.
                SharedPreferences downloadsPrefs = context.getSharedPreferences(String.valueOf(downloadId), Context.MODE_PRIVATE);

                // Look up the current status of the download, -1 if it can't be found
                int status;
                if (DownloadUtils.downloadManager != null) {
                    DownloadManager.Query query = new DownloadManager.Query();
                    query.setFilterById(downloadId);
                    Cursor cursor = DownloadUtils.downloadManager.query(query);
                    if (cursor.moveToFirst()) {
                        status = cursor.getInt(cursor.getColumnIndex("status"));
                    } else {
                        status = -1;
                    }
                    cursor.close();
                } else {
                    status = -1;
                }

                if (status == DownloadManager.STATUS_FAILED) {

                    downloadsPrefs.edit().clear().commit();

                } else if (!downloadsPrefs.getString(String.valueOf(downloadId), "").equals("")) {

                    // Reached for any status except STATUS_FAILED, including -1 when the download
                    // can't be found, as long as a non-empty path is stored.
                    String filePath = downloadsPrefs.getString(String.valueOf(downloadId), "");

                    boolean isGreyEnabled = downloadsPrefs.getBoolean("is_grey_enabled", false);
                    boolean isSetWallpaper = downloadsPrefs.getBoolean("is_set_wallpaper", false);
                    boolean isShareImage = downloadsPrefs.getBoolean("share_image", false);
                    boolean isSetAs = downloadsPrefs.getBoolean("set_as_intent", false);
                    String imageAuthor = downloadsPrefs.getString("imageAuthor", "Unknown");

                    // The options are read before clearing, since clear removes them all; commit
                    // writes synchronously, which is acceptable off the main thread.
                    downloadsPrefs.edit().clear().commit();

                    if (DownloadUtils.checkFile(context, filePath, false)) {

                        // With both flags set, greyscale runs first and setWallpaper is then told
                        // greyscale is on.
                        if (isGreyEnabled && isSetWallpaper) {

                            DownloadUtils.applyGreyScale(context, filePath);
                            DownloadUtils.setWallpaper(context, filePath, isGreyEnabled);

                        } else if (isGreyEnabled) {

                            DownloadUtils.applyGreyScale(context, filePath);

                        } else if (isSetWallpaper) {

                            DownloadUtils.setWallpaper(context, filePath, isGreyEnabled);

                        }

                        // Checked apart from the branches above, so one download can trigger
                        // several actions.
                        if (isShareImage) {

                            DownloadUtils.shareImage(context, filePath, isGreyEnabled, imageAuthor);

                        }

                        if (isSetAs) {

                            DownloadUtils.setAsIntent(context, filePath, isGreyEnabled);

                        }
                    }
                }

                // Must call finish() so the BroadcastReceiver can be recycled.
                pendingResult.finish();
                return null;
            }
        };

        asyncTask.execute();
    }
}
