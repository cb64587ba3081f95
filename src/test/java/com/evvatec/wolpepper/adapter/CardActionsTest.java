/*
 * Exercises the buttons on one feed card against a local photo API server that the PhotoApi rule
 * holds. Before each test, the main activity is built, the test waits until the curated adapter
 * has 10 items, keeps the photo at position 1, and marks both first-run tours as seen in the
 * adapter's preferences. card() lays the list out again before every lookup, so the holder
 * reflects the last click. The other helpers read drawable resource ids, look for shown text, and
 * drive the latest dialog. The tests cover liking, downloading, and adding to Muzei lists along
 * with their limits.
 */
package com.evvatec.wolpepper.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.evvatec.wolpepper.Background;
import com.evvatec.wolpepper.PhotoApi;
import com.evvatec.wolpepper.R;
import com.evvatec.wolpepper.Views;
import com.evvatec.wolpepper.activities.MainActivity;
import com.evvatec.wolpepper.activities.settingsActivities.EditMuzeiListActivity;
import com.evvatec.wolpepper.adapter.WallpaperAdapter.WallpaperViewHolder;
import com.evvatec.wolpepper.fragments.categories.CuratedFragment;
import com.evvatec.wolpepper.models.Wallpaper;
import com.evvatec.wolpepper.utils.AppUtils;
import com.evvatec.wolpepper.utils.DownloadUtils;
import com.evvatec.wolpepper.wolpepper;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class CardActionsTest {
    @Rule
    public final PhotoApi api = new PhotoApi(100);
    private final wolpepper app = (wolpepper) RuntimeEnvironment.getApplication();
    private MainActivity activity;
    private CuratedFragment curated;
    private Wallpaper photo;

    @Before
    public void openFeed() throws Exception {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        curated = Views.fragment(activity, CuratedFragment.class);
        // The feed loads in the background, so the test waits until the adapter holds 10 items
        // before touching a card.
        Background.waitFor(() -> curated.adapter.getItemCount() == 10);
        // Position 1 is used throughout, and card() looks up the holder for that same position.
        photo = curated.photos.get(1);
        // Past the first-run tours.
        curated.adapter.prefs.edit().putBoolean("firstTime", true).putBoolean("firstTimeInternalMuzeiControlView", true).commit();
    }

    private WallpaperViewHolder card() {
        // Lays the RecyclerView out again so that a rebind after a change shows before the holder
        // is fetched. findViewHolderForAdapterPosition can return null or a stale holder for an
        // item that has not been laid out.
        Views.relayout(curated.recyclerView);
        return (WallpaperViewHolder) curated.recyclerView.findViewHolderForAdapterPosition(1);
    }

    private int icon(View button) {
        // Returns the resource id the ImageView's drawable was created from, so icons are compared
        // by id rather than by pixels.
        return shadowOf(((ImageView) button).getDrawable()).getCreatedFromResId();
    }

    private boolean shows(int text) {
        // True when the text of the given string resource is found anywhere in the activity.
        return Views.findText(activity, app.getString(text)) != null;
    }

    private MaterialDialog dialog() {
        return (MaterialDialog) ShadowDialog.getLatestDialog();
    }

    private void pick(String listName) {
        MaterialDialog lists = dialog();
        // Selects a list by calling the dialog's item callback with that name's index, without
        // clicking a row.
        lists.onItemSelected(lists, new View(activity), lists.getItems().indexOf(listName), listName, false);
    }

    private void name(String listName) {
        dialog().getInputEditText().setText(listName);
        dialog().getActionButton(DialogAction.POSITIVE).performClick();
        // Advances the main looper by 100 ms, so work posted with a short delay after the dialog
        // closes has run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    @Test
    public void likeNeedsSignInThenFollowsTheServersAnswer() throws Exception {
        // Without an access token, the click asks the user to sign in and no request is sent.
        card().likeButton.performClick();
        assertTrue(shows(R.string.sign_in_to_like_title));

        // Setting any token lets the like go through to the server.
        app.accessToken = "any-token";
        card().likeButton.performClick();
        Background.waitFor(() -> app.isLiked(photo.id));
        // A new feed load reads the signed-in user's liked state.
        openFeed();
        assertTrue(app.isLiked(photo.id));
        assertEquals(R.drawable.ic_favorite_white_24dp, icon(card().likeButton));
        card().likeButton.performClick();
        Background.waitFor(() -> !app.isLiked(photo.id));
        assertEquals(R.drawable.ic_favorite_border_white_24dp, icon(card().likeButton));
        // Like and unlike each reached the server exactly once.
        assertEquals(1, api.server.requestLog().stream().filter(r -> r.equals("POST /photos/" + photo.id + "/like")).count());
        assertEquals(1, api.server.requestLog().stream().filter(r -> r.equals("DELETE /photos/" + photo.id + "/like")).count());

        api.server.stop();
        card().likeButton.performClick();
        // With the server stopped, the icon turns to liked at once. After the connection error is
        // shown it reverts, and the app still records the photo as not liked.
        assertEquals(R.drawable.ic_favorite_white_24dp, icon(card().likeButton));
        Background.waitFor(() -> shows(R.string.connection_error));
        assertEquals(R.drawable.ic_favorite_border_white_24dp, icon(card().likeButton));
        assertFalse(app.isLiked(photo.id));
    }

    @Test
    public void downloadStartsOnceThenReportsProgressAndTheFile() throws Exception {
        card().downloadButton.performClick();
        assertTrue(shows(R.string.download_start_title));
        DownloadManager.Request request = null;
        // The download id is not handed to the test, so ids 0 to 99 are scanned until the shadow
        // download manager returns a request.
        for (long id = 0; request == null && id < 100; id++) request = shadowOf(DownloadUtils.downloadManager).getRequest(id);
        // The request's title is the photo id, and its URI is photo.name.
        assertEquals(photo.id, shadowOf(request).getTitle().toString());
        assertEquals(photo.name, shadowOf(request).getUri().toString());
        // Marking the request running makes the next click report it as already downloading
        // instead of enqueuing another.
        shadowOf(request).setStatus(DownloadManager.STATUS_RUNNING);

        card().downloadButton.performClick();
        assertTrue(shows(R.string.already_downloading_title));

        shadowOf(request).setStatus(DownloadManager.STATUS_SUCCESSFUL);
        // With the status successful and a file named after the photo id in the download
        // directory, a third click reports the file as already downloaded. The request count of 1
        // shows that only the first click enqueued a download.
        File file = new File(AppUtils.getDownloadDirUri(app).getPath(), photo.id + ".jpg");
        assertTrue(file.createNewFile());
        card().downloadButton.performClick();
        assertTrue(shows(R.string.already_downloaded_title));
        assertEquals(1, shadowOf(DownloadUtils.downloadManager).getRequestCount());
    }

    @Test
    public void firstMuzeiListHoldsThePhotoAndItsAlertOpensMuzei() throws Exception {
        // With no lists yet, the click asks for a name, and the new list becomes the active list
        // holding this photo.
        card().addToMuzeiButton.performClick();
        name("Beach");
        assertEquals("Beach", AppUtils.getActiveListName(app));
        assertTrue(AppUtils.isInActiveList(app, photo.id));
        assertEquals(R.drawable.ic_action_remove_from_muzei, icon(card().addToMuzeiButton));

        ((View) Views.findText(activity, app.getString(R.string.muzei_select_as_source_note)).getParent()).performClick();
        // Tapping the note's parent view starts the store page for Muzei. The intent is read from
        // the application's shadow rather than the activity's.
        Intent store = shadowOf(activity.getApplication()).getNextStartedActivity();
        assertEquals("https://play.google.com/store/apps/details?id=net.nurik.roman.muzei", store.getDataString());

        // A second click on the same button removes the photo from the active list and switches
        // the icon back.
        card().addToMuzeiButton.performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertFalse(AppUtils.isInActiveList(app, photo.id));
        assertTrue(shows(R.string.muzei_image_removed_from_list));
        assertEquals(R.drawable.ic_action_add_to_muzei, icon(card().addToMuzeiButton));
    }

    @Test
    public void backFromDeletingTheActiveListTheCardOffersAddAgain() throws Exception {
        card().addToMuzeiButton.performClick();
        name("Beach");
        assertEquals(R.drawable.ic_action_remove_from_muzei, icon(card().addToMuzeiButton));
        // Opens the edit screen from the menu and swipes away its only photo, which finishes that
        // screen with a result.
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.action_edit_active_list));
        Intent editIntent = shadowOf(activity).getNextStartedActivity();
        EditMuzeiListActivity edit = Robolectric.buildActivity(EditMuzeiListActivity.class, editIntent).setup().get();
        Views.swipe((RecyclerView) edit.findViewById(R.id.muzei_list_content), 0);
        // Hands that result back to the main activity as the edit screen's return. The card then
        // offers add again.
        shadowOf(activity).receiveResult(editIntent, shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());
        assertEquals(R.drawable.ic_action_add_to_muzei, icon(card().addToMuzeiButton));
    }

    @Test
    public void listsOfferedOnLongPressWithTheirLimits() throws Exception {
        AppUtils.createMuzeiList(app, "Beach", "", "", "", "", true);
        // 20 other photos fill Beach, so adding this photo to Beach hits the limit.
        for (int i = 0; i < 20; i++) AppUtils.addToActiveList(app, "other-" + i, "", "", "");
        AppUtils.createMuzeiList(app, "City", "", "", "", "", false);
        // Rebinds the cards so they see lists that were made directly through AppUtils.
        curated.adapter.notifyDataSetChanged();

        card().addToMuzeiButton.performLongClick();
        // A long press lists both lists and puts create-new-list on the positive button.
        assertEquals(2, dialog().getItems().size());
        assertEquals(app.getString(R.string.create_new_list), dialog().getActionButton(DialogAction.POSITIVE).getText().toString());
        pick("Beach");
        assertTrue(shows(R.string.maximum_image_in_list_reached_title));

        card().addToMuzeiButton.performLongClick();
        pick("City");
        assertTrue(shows(R.string.muzei_image_added_to_selected_list));
        // Picking City a second time for the same photo is reported as a duplicate.
        card().addToMuzeiButton.performLongClick();
        pick("City");
        assertTrue(shows(R.string.muzei_image_already_exist_in_list_desc));

        card().addToMuzeiButton.performLongClick();
        dialog().getActionButton(DialogAction.POSITIVE).performClick();
        // A new list named City is refused, because that name is taken.
        name("City");
        assertTrue(shows(R.string.muzei_name_already_exist_title));
        // Three more lists make five, which is the cap, so the sixth name is refused and City is
        // left in place.
        for (String listName : new String[]{"Forest", "Snow", "Desert"}) {
            AppUtils.createMuzeiList(app, listName, "", "", "", "", false);
        }
        card().addToMuzeiButton.performLongClick();
        dialog().getActionButton(DialogAction.POSITIVE).performClick();
        name("Sixth");
        assertTrue(shows(R.string.maximum_list_reached_desc));
        assertNotNull(AppUtils.getMuzeiList(app, "City"));
    }
}
