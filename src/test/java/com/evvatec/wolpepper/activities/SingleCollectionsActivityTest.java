/*
 * Robolectric tests for the single-collection screen, opened from intents that carry the same
 * extras a collections row sends. They check the header text, paged photo loading, sharing, and
 * the zip download, whose requests are read back from Robolectric's DownloadManager shadow.
 * Download status and files on disk are set by hand to drive the already-running and already-saved
 * branches. The floating button is tested in the same way with the photo list narrowed to one
 * entry. Each test leaves with onBackPressed, and the first one checks that this cancels the
 * header preview task.
 */
package com.evvatec.wolpepper.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.content.Intent;
import android.os.AsyncTask;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.evvatec.wolpepper.Background;
import com.evvatec.wolpepper.PhotoApi;
import com.evvatec.wolpepper.R;
import com.evvatec.wolpepper.Views;
import com.evvatec.wolpepper.models.Wallpaper;
import com.evvatec.wolpepper.utils.AppUtils;
import com.evvatec.wolpepper.utils.DownloadUtils;
import com.evvatec.wolpepper.utils.StoragePaths;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDownloadManager;

import java.io.File;
import java.lang.reflect.Field;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class SingleCollectionsActivityTest {
    @Rule
    public final PhotoApi api = new PhotoApi(100);

    /** The extras a collections row sends, from the stand-in's collection of that id. */
    private Intent row(String id, String title, String description, boolean curated) {
        // Builds every extra the screen reads from a row; image URLs point at the rule's server so
        // image loads stay local.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SingleCollectionsActivity.class)
                .putExtra("id", id).putExtra("title", title).putExtra("published_at", "2017-06-01T09:00:00-04:00")
                .putExtra("description", description).putExtra("name", "Ana Lima")
                .putExtra("profile_image", api.server.baseUrl() + "/images/user-ana.png?s=64")
                .putExtra("username", "ana").putExtra("total_photos", 18)
                .putExtra("cover_photo", api.server.baseUrl() + "/images/photo-01.png?w=1080").putExtra("curated", curated);
        // Only curated collections get a download URL; the non-curated test relies on its absence.
        return curated ? intent.putExtra("download", api.server.baseUrl() + "/collections/" + id + "/download") : intent;
    }

    private static boolean shows(SingleCollectionsActivity activity, int text) {
        // Resolves a string resource and looks for a view showing exactly that text.
        return Views.findText(activity, activity.getString(text)) != null;
    }

    private static DownloadManager.Request lastRequest() {
        // Request ids are scanned from 0 to 99 and the last non-null one is kept, so it is the
        // highest-numbered request; null if nothing was enqueued.
        ShadowDownloadManager manager = shadowOf(DownloadUtils.downloadManager);
        DownloadManager.Request last = null;
        for (long id = 0; id < 100; id++) if (manager.getRequest(id) != null) last = manager.getRequest(id);
        return last;
    }

    @Test
    public void curatedCollectionShowsPagesSharesAndDownloads() throws Exception {
        final SingleCollectionsActivity activity = Robolectric.buildActivity(SingleCollectionsActivity.class,
                row("101", "Coastlines", "Where the land runs out.", true)).setup().get();
        assertNotNull(Views.findText(activity, "Coastlines"));
        assertNotNull(Views.findText(activity, "By Ana Lima"));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.collection_description_tv).getVisibility());
        // photos holds all 18 entries while the adapter first shows 10 of them.
        Background.waitFor(() -> activity.photos.size() == 18);
        Background.waitFor(() -> ((RecyclerView) activity.findViewById(R.id.collection_photos_recycler_view))
                .getAdapter().getItemCount() == 10);
        // The last logged request asked for page 1 of the curated photos path with 30 per page.
        assertTrue(api.server.requestLog().get(api.server.requestLog().size() - 1)
                .contains("/collections/curated/101/photos?client_id=wolpepper-local-client-id&page=1&per_page=30"));

        activity.findViewById(R.id.share_button).performClick();
        // The started activity is a chooser; the share intent itself sits in EXTRA_INTENT.
        Intent share = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).startsWith("Collection By ana\n"));

        activity.findViewById(R.id.download_button).performClick();
        // The first tap enqueues a zip titled with the collection name, saved as
        // Collections/101.zip under StoragePaths.ROOT_DIR.
        DownloadManager.Request zip = lastRequest();
        assertEquals("Coastlines", shadowOf(zip).getTitle().toString());
        File file = new File(shadowOf(zip).getDestination().getPath());
        assertEquals(new File(StoragePaths.ROOT_DIR + "/Collections/101.zip"), file);
        // With the request marked running, a second tap reports that the collection is already
        // downloading.
        shadowOf(zip).setStatus(DownloadManager.STATUS_RUNNING);
        activity.findViewById(R.id.download_button).performClick();
        assertNotNull(Views.findText(activity, "The collection Coastlines is already downloading."));
        // Success plus an existing zip on disk gives the already-saved message, built from two
        // strings around the title.
        shadowOf(zip).setStatus(DownloadManager.STATUS_SUCCESSFUL);
        file.getParentFile().mkdirs();
        assertTrue(file.createNewFile());
        activity.findViewById(R.id.download_button).performClick();
        assertNotNull(Views.findText(activity, activity.getString(R.string.collection_already_exist_desc_1)
                + "Coastlines" + activity.getString(R.string.collection_already_exist_desc_2)));

        // The header cycles through the previews until the screen is left.
        Field field = SingleCollectionsActivity.class.getDeclaredField("previewTask");
        field.setAccessible(true);
        // previewTask is private and read by reflection; it is running while the screen shows and
        // cancelled after back.
        AsyncTask<?, ?, ?> previews = (AsyncTask<?, ?, ?>) field.get(activity);
        assertEquals(AsyncTask.Status.RUNNING, previews.getStatus());
        activity.onBackPressed();
        assertTrue(previews.isCancelled());
    }

    @Test
    public void fabSetsARandomPhotoOnceItIsDownloaded() throws Exception {
        final SingleCollectionsActivity activity = Robolectric.buildActivity(SingleCollectionsActivity.class,
                row("103", "Rain", "Wet streets.", true)).setup().get();
        Background.waitFor(() -> ((RecyclerView) activity.findViewById(R.id.collection_photos_recycler_view))
                .getAdapter().getItemCount() == 10);
        // Collection 103 has 15 photos, all fetched, while the list first shows 10.
        assertEquals(15, activity.photos.size());
        // Reaching the end fetches past the last page while the header cycles, then shows the rest.
        RecyclerView list = activity.findViewById(R.id.collection_photos_recycler_view);
        // Scrolling to the tenth row makes the list show the remaining 5.
        list.scrollToPosition(9);
        Views.relayout(list);
        Background.waitFor(() -> list.getAdapter().getItemCount() == 15);
        Wallpaper only = activity.photos.get(3);
        // Only the photo at index 3 is kept, so the random choice can only be that one.
        activity.photos.retainAll(Collections.singleton(only));

        // The first tap enqueues a download titled with the photo id and fetched from its name
        // field, and says a random wallpaper will be set.
        activity.findViewById(R.id.use_muzei_source_fab).performClick();
        assertTrue(shows(activity, R.string.set_random_wallpaper_desc));
        DownloadManager.Request download = lastRequest();
        assertEquals(only.id, shadowOf(download).getTitle().toString());
        assertEquals(only.name, shadowOf(download).getUri().toString());

        shadowOf(download).setStatus(DownloadManager.STATUS_RUNNING);
        long downloadId = shadowOf(download).getId();
        // The flag is reset to false first, so the assert proves the second tap, made while the
        // download runs, wrote true into preferences named by the download id.
        activity.getSharedPreferences(String.valueOf(downloadId), 0).edit().putBoolean("is_set_wallpaper", false).commit();
        activity.findViewById(R.id.use_muzei_source_fab).performClick();
        assertTrue(activity.getSharedPreferences(String.valueOf(downloadId), 0).getBoolean("is_set_wallpaper", false));

        shadowOf(download).setStatus(DownloadManager.STATUS_SUCCESSFUL);
        // A finished download plus the file id.jpg in the download directory makes the tap open
        // the crop screen with that file's absolute path.
        File file = new File(AppUtils.getDownloadDirUri(activity).getPath(), only.id + ".jpg");
        assertTrue(file.createNewFile());
        activity.findViewById(R.id.use_muzei_source_fab).performClick();
        Intent crop = shadowOf(activity).getNextStartedActivity();
        assertEquals(CropAndSetWallpaperActivity.class.getName(), crop.getComponent().getClassName());
        assertEquals(file.getAbsolutePath(), crop.getStringExtra("setWallPaper"));
        activity.onBackPressed();
    }

    @Test
    public void otherCollectionHidesAMissingDescriptionAndRefusesDownload() throws Exception {
        SingleCollectionsActivity activity = Robolectric.buildActivity(SingleCollectionsActivity.class,
                row("102", "Night", "null", false)).setup().get();
        assertEquals(View.GONE, activity.findViewById(R.id.collection_description_tv).getVisibility());
        activity.findViewById(R.id.download_button).performClick();
        assertTrue(shows(activity, R.string.collection_cant_download));
        // The guard allows for no download manager and no request at all; either way nothing
        // titled "Night" may have been enqueued.
        assertFalse(DownloadUtils.downloadManager != null && lastRequest() != null
                && "Night".contentEquals(shadowOf(lastRequest()).getTitle()));
        activity.onBackPressed();
    }
}
