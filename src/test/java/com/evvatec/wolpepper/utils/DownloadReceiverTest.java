/*
 * Starts downloads through DownloadUtils, writes the image file itself in place of a network
 * transfer, and sends the completion broadcast by hand to see what the receiver does. download()
 * reads the target path that startDownload stored in a preferences file named after the download
 * id, under a key equal to that id. It then writes a red 40x60 JPEG at that path. The first test
 * checks that a grey, set-wallpaper and share download starts three activities, and that a second
 * completion starts none. The second test checks that a failed download clears its preferences and
 * starts nothing.
 */
package com.evvatec.wolpepper.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.DownloadManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;

import com.evvatec.wolpepper.Background;
import com.evvatec.wolpepper.activities.CropAndSetWallpaperActivity;
import com.evvatec.wolpepper.models.Wallpaper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DownloadReceiverTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final ShadowApplication shadowApp = shadowOf(app);

    private long download(String id, boolean grey, boolean setWallpaper, boolean share) throws Exception {
        // Only the id, author and date are given, and the remaining fields are null.
        Wallpaper wallpaper = new Wallpaper(id, "Ana Lima", "2017-03-01T10:00:00-04:00", null, null, null);
        // The URI is never fetched: the shadow download manager only records the request, and the
        // file is written below.
        long downloadId = DownloadUtils.startDownload(app, Uri.parse("http://127.0.0.1:9/images/" + id + ".png"),
                wallpaper, grey, setWallpaper, share);
        // A colour of 200, 40, 40 puts red well above blue, so in a grey copy red and blue being
        // equal is easy to check.
        Bitmap image = Bitmap.createBitmap(40, 60, Bitmap.Config.ARGB_8888);
        image.eraseColor(Color.rgb(200, 40, 40));
        String path = app.getSharedPreferences(String.valueOf(downloadId), 0).getString(String.valueOf(downloadId), null);
        try (FileOutputStream out = new FileOutputStream(path)) {
            image.compress(Bitmap.CompressFormat.JPEG, 95, out);
        }
        return downloadId;
    }

    private void complete(long downloadId) {
        // extra_download_id is the value of DownloadManager.EXTRA_DOWNLOAD_ID, the key under which
        // the receiver finds the id.
        app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra("extra_download_id", downloadId));
    }

    @Test
    public void finishedDownloadDoesWhatItsOptionsSayOnce() throws Exception {
        long downloadId = download("photo-01", true, true, true);
        String path = app.getSharedPreferences(String.valueOf(downloadId), 0).getString(String.valueOf(downloadId), null);
        // Adds set_as_intent to the same preferences file, and the test then expects an
        // attach-data intent as well.
        app.getSharedPreferences(String.valueOf(downloadId), 0).edit().putBoolean("set_as_intent", true).commit();
        complete(downloadId);

        Map<String, Intent> started = new HashMap<>();
        Background.waitFor(() -> {
            // Drains every started activity. Chooser intents are keyed by their inner action and
            // direct ones by component class name, until three distinct entries are seen: crop,
            // send and attach data.
            for (Intent next; (next = shadowApp.getNextStartedActivity()) != null; ) {
                Intent inner = next.getParcelableExtra(Intent.EXTRA_INTENT);
                started.put(inner != null ? inner.getAction() : next.getComponent().getClassName(), inner != null ? inner : next);
            }
            return started.size() == 3;
        });
        Intent crop = started.get(CropAndSetWallpaperActivity.class.getName());
        // The grey copy sits beside the original with _grey before the extension, so dir/x.jpg
        // becomes dir/x_grey.jpg.
        String greyPath = path.replace(".jpg", "_grey.jpg");
        assertEquals(greyPath, crop.getStringExtra("setWallPaper"));
        int pixel = BitmapFactory.decodeFile(greyPath).getPixel(20, 30);
        // In a grey pixel red equals blue, within 6 to allow for JPEG loss.
        assertEquals(Color.red(pixel), Color.blue(pixel), 6);
        assertTrue(started.get(Intent.ACTION_SEND).getStringExtra(Intent.EXTRA_TEXT).contains("Ana Lima"));
        // Attach data is given a file Uri of the grey copy, not of the original.
        assertEquals(Uri.fromFile(new File(greyPath)), started.get(Intent.ACTION_ATTACH_DATA).getData());

        // A second completion for the same id must start nothing. The sleep and the waitFor give
        // any background work time to run before the check.
        complete(downloadId);
        Thread.sleep(300);
        Background.waitFor(() -> true);
        assertNull(shadowApp.getNextStartedActivity());
    }

    @Test
    public void failedDownloadOnlyDropsItsOptions() throws Exception {
        long downloadId = download("photo-02", false, true, true);
        // Marks the recorded request failed before the completion is sent.
        shadowOf(shadowOf(DownloadUtils.downloadManager).getRequest(downloadId)).setStatus(DownloadManager.STATUS_FAILED);
        complete(downloadId);
        // On failure the receiver empties the id's preferences file, and no crop, share or attach
        // activity follows.
        Background.waitFor(() -> app.getSharedPreferences(String.valueOf(downloadId), 0).getAll().isEmpty());
        Thread.sleep(300);
        Background.waitFor(() -> true);
        assertNull(shadowApp.getNextStartedActivity());
    }
}
