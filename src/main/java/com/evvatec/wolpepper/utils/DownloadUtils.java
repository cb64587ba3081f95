/*
 * Downloads a photo through the system DownloadManager into the folder AppUtils names and records,
 * per download, what to do once it ends. startDownload fills the static downloadManager that
 * getRunningDownloadId and isDownloading query, so before the first download those report -1 and
 * false. getFilePath builds each photo's path, and versionPath turns it into the grey copy's path.
 * Because of that, isDownloaded, checkFile, setWallpaper, shareImage and setAsIntent all look at
 * the same file that applyGreyScale writes.
 */
package com.evvatec.wolpepper.utils;

import android.annotation.SuppressLint;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.net.Uri;

import com.evvatec.wolpepper.R;
import com.evvatec.wolpepper.activities.CropAndSetWallpaperActivity;
import com.evvatec.wolpepper.models.Wallpaper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Downloads photos with DownloadManager, titled with the photo id, into the chosen storage
 * folder as id.jpg. What to do once a download ends is written to a preferences file named by
 * the download id, which DownloadReceiver reads. A greyscale copy sits beside the file as
 * id_grey.jpg.
 */
@SuppressLint("ApplySharedPref")
public final class DownloadUtils {
    /**
     * Set by each startDownload call and null until then, so a status query made earlier answers
     * -1.
     */
    public static DownloadManager downloadManager;

    /**
     * Creates the download folder if it is missing; an existing folder is fine. It returns the
     * absolute path of id.jpg inside it, e.g. id abc gives folder/abc.jpg. Even a plain existence
     * check through isDownloaded creates the folder.
     */
    static String getFilePath(Context context, String id) {
        File folder = new File(AppUtils.getDownloadDirUri(context).getPath());
        folder.mkdirs();
        return new File(folder, id + ".jpg").getAbsolutePath();
    }

    /**
     * The $ anchor strips .jpg only at the very end before _grey.jpg is appended, so /d/abc.jpg
     * becomes /d/abc_grey.jpg. A path without that ending only gains the suffix, so /d/abc.png
     * becomes /d/abc.png_grey.jpg.
     */
    private static String versionPath(String path, boolean grey) {
        return grey ? path.replaceAll("\\.jpg$", "") + "_grey.jpg" : path;
    }

    public static long startDownload(Context context, Uri uri, Wallpaper wallpaper,
                                     boolean greyScale, boolean setWallpaper, boolean shareImage) {
        // Kept in the static field so that later status queries reuse this manager.
        downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        String path = getFilePath(context, wallpaper.id);
        DownloadManager.Request request = new DownloadManager.Request(uri)
                .setTitle(wallpaper.id)
                .setDescription(wallpaper.author)
                .setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED)
                .setDestinationUri(Uri.fromFile(new File(path)));
        // The id enqueue returns names the preferences file written next, which is how the
        // settings are found again by download id.
        long downloadId = downloadManager.enqueue(request);
        // The file name and the key that holds the path are both the download id, stored beside
        // the flags. commit writes synchronously, so the values are on disk when this method
        // returns.
        context.getSharedPreferences(String.valueOf(downloadId), Context.MODE_PRIVATE).edit()
                .putString(String.valueOf(downloadId), path)
                .putBoolean("is_grey_enabled", greyScale)
                .putBoolean("is_set_wallpaper", setWallpaper)
                .putBoolean("share_image", shareImage)
                .putString("imageAuthor", wallpaper.author)
                .commit();
        return downloadId;
    }

    /**
     * The three status constants are distinct bits, so their OR serves both as the query filter
     * and as the per-row test below.
     */
    private static final int UNFINISHED =
            DownloadManager.STATUS_PENDING | DownloadManager.STATUS_RUNNING | DownloadManager.STATUS_PAUSED;

    /**
     * The id of the pending, running or paused download with this title, or -1. Each row's status
     * is checked too, for download managers that ignore the status filter.
     */
    static long getRunningDownloadId(String title) {
        if (downloadManager == null) return -1;
        // The query already filters by status, yet the loop checks the status and title of each
        // row itself.
        Cursor cursor = downloadManager.query(new DownloadManager.Query().setFilterByStatus(UNFINISHED));
        try {
            while (cursor.moveToNext()) {
                int status = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS));
                // Titles are photo ids, so the first unfinished row with this id is returned and
                // any later duplicate is not looked at.
                if (title.equals(cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_TITLE)))
                        && (status & UNFINISHED) != 0) {
                    return cursor.getLong(cursor.getColumnIndex(DownloadManager.COLUMN_ID));
                }
            }
            return -1;
        } finally {
            // Runs on every path, including the early return from inside the loop.
            cursor.close();
        }
    }

    public static boolean isDownloading(String title) {
        return getRunningDownloadId(title) != -1;
    }

    public static boolean isDownloaded(Context context, String id, boolean grey) {
        return checkFile(context, getFilePath(context, id), grey);
    }

    public static boolean checkFile(Context context, String path, boolean grey) {
        return new File(versionPath(path, grey)).isFile();
    }

    /** Writes the greyscale copy of the file beside it. */
    public static void applyGreyScale(Context context, String path) {
        // decodeFile gives null for a missing or undecodable file, and then nothing is written.
        Bitmap source = BitmapFactory.decodeFile(path);
        if (source == null) return;
        // Draws into a new mutable ARGB bitmap of the same size through a filter with saturation
        // 0, which turns every pixel grey.
        Bitmap grey = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
        ColorMatrix matrix = new ColorMatrix();
        matrix.setSaturation(0);
        Paint paint = new Paint();
        paint.setColorFilter(new ColorMatrixColorFilter(matrix));
        new Canvas(grey).drawBitmap(source, 0, 0, paint);
        // The copy is written beside the source at versionPath(path, true) with JPEG quality 95.
        // An IOException is only printed.
        try (FileOutputStream out = new FileOutputStream(versionPath(path, true))) {
            grey.compress(Bitmap.CompressFormat.JPEG, 95, out);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public static void setWallpaper(Context context, String path, boolean grey) {
        // The activity receives the chosen version's path in the setWallPaper extra. NEW_TASK lets
        // a context that is not an activity start it.
        context.startActivity(new Intent(context, CropAndSetWallpaperActivity.class)
                .putExtra("setWallPaper", versionPath(path, grey))
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    public static void shareImage(Context context, String path, boolean grey, String author) {
        // The stream is a file URI to the plain or grey version, and the text ends with the author
        // passed in.
        Intent share = new Intent(Intent.ACTION_SEND)
                .setType("image/jpeg")
                .putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(versionPath(path, grey))))
                .putExtra(Intent.EXTRA_SUBJECT, context.getString(R.string.share_image_subject))
                .putExtra(Intent.EXTRA_TEXT, context.getString(R.string.shared_via_wolpepper) + "\n" + "Photo by " + author);
        context.startActivity(Intent.createChooser(share, context.getString(R.string.share_image_subject))
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    public static void setAsIntent(Context context, String path, boolean grey) {
        // Offers the chosen version to apps that accept attached image data. The read-grant flag
        // travels with the data URI.
        Intent setAs = new Intent(Intent.ACTION_ATTACH_DATA)
                .setDataAndType(Uri.fromFile(new File(versionPath(path, grey))), "image/jpeg")
                .putExtra("mimeType", "image/jpeg")
                .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        context.startActivity(Intent.createChooser(setAs, context.getString(R.string.set_as_title))
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }
}
