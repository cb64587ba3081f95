/*
 * Robolectric tests for the profile screen, reached the way a user reaches it: the main feed, a
 * tapped photo, the detail screen, then its author link, whose captured intent opens
 * ProfileMainActivity. The PhotoApi rule serves requests and counts them by path, so tests can
 * assert which pages each tab fetched. Background work is awaited with Background.waitFor, and the
 * main looper is advanced where text animates or a late request could still arrive. Tests switch
 * sign-in and portrait filtering through fields on the shared application object before opening a
 * profile. ViewGroupLists finds each tab's list by reading the pager's page position, not the
 * child order.
 */
package com.evvatec.wolpepper.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.evvatec.wolpepper.Background;
import com.evvatec.wolpepper.PhotoApi;
import com.evvatec.wolpepper.R;
import com.evvatec.wolpepper.Views;
import com.evvatec.wolpepper.adapter.WallpaperAdapter;
import com.evvatec.wolpepper.fragments.categories.NewPicturesFragment;
import com.evvatec.wolpepper.utils.ApiUtils;
import com.evvatec.wolpepper.wolpepper;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.time.Duration;

import photoapi.PhotoApiServer;

@RunWith(RobolectricTestRunner.class)
public class ProfileMainActivityTest {
    @Rule
    public final PhotoApi api = new PhotoApi(100);
    /**
     * Cast to the app class so tests can set accessToken and portraitOnly before a screen reads
     * them.
     */
    private final wolpepper app = (wolpepper) RuntimeEnvironment.getApplication();

    /** The profile intent the detail screen of the newest photo by that user sends. */
    private Intent profileIntentFor(String username) throws Exception {
        // setup() drives create, start and resume, so the launcher is fully laid out before the
        // navigation click.
        MainActivity launcher = Robolectric.buildActivity(MainActivity.class).setup().get();
        launcher.findViewById(R.id.navigation_new).performClick();
        final NewPicturesFragment feed = Views.fragment(launcher, NewPicturesFragment.class);
        // Waits for the first page of 10; if no loaded photo's tags equal the username, the loop
        // below runs past the list end and get throws.
        Background.waitFor(() -> feed.adapter.getItemCount() == 10);
        int position = 0;
        while (!feed.photos.get(position).tags.equals(username)) position++;
        // The holder for a row exists only after it is scrolled into range and laid out; without
        // the relayout, findViewHolderForAdapterPosition returns null and the cast click fails.
        feed.recyclerView.scrollToPosition(position);
        Views.relayout(feed.recyclerView);
        ((WallpaperAdapter.WallpaperViewHolder) feed.recyclerView.findViewHolderForAdapterPosition(position)).wallpaperImage.performClick();
        // The shadow records the intent the tap started instead of launching it, so the detail
        // screen is built by hand from that recorded intent.
        MainWallpapersActivity detail = Robolectric.buildActivity(MainWallpapersActivity.class,
                shadowOf(launcher).getNextStartedActivity()).setup().get();
        detail.findViewById(R.id.detail_author).performClick();
        // The author tap's intent is returned unopened, so each test can replay it, even after
        // changing the server or sign-in state.
        return shadowOf(detail).getNextStartedActivity();
    }

    /** Opens the profile as the detail screen does: the load and the tabs race. */
    private static ProfileMainActivity open(Intent intent) {
        // setup() runs the whole lifecycle at once, so the profile request and the tab set-up both
        // start before any wait.
        return Robolectric.buildActivity(ProfileMainActivity.class, intent).setup().get();
    }

    private static String text(ProfileMainActivity profile, int id) {
        return ((TextView) profile.findViewById(id)).getText().toString();
    }

    @Test
    public void profileShowsTheUserAndCountsUpToTheTotals() throws Exception {
        ProfileMainActivity profile = open(profileIntentFor("ben"));
        assertEquals("BEN OKAFOR", text(profile, R.id.name_of_user_tv));
        assertEquals(View.INVISIBLE, profile.findViewById(R.id.user_bio_tv).getVisibility());
        assertEquals("unknown", text(profile, R.id.location_tv));
        // totalPhotos is set from the loaded profile; the looper is then advanced 1600 ms so the
        // animated counters reach their final values before they are read.
        Background.waitFor(() -> profile.totalPhotos == 24);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1600));
        assertEquals("57", text(profile, R.id.followers_count_tv));
        assertEquals("17", text(profile, R.id.following_count_tv));
        assertEquals("24", text(profile, R.id.total_photos_tv));
        // Three tabs: photos, likes and collections, in the order ViewGroupLists uses.
        assertEquals(3, ((TabLayout) profile.findViewById(R.id.sliding_tabs)).getTabCount());
        profile.findViewById(R.id.profile_link_view).performClick();
        // The profile link opens the server base URL followed by "/@" and the username.
        assertEquals(api.server.baseUrl() + "/@ben", shadowOf(profile).getNextStartedActivity().getDataString());
    }

    @Test
    public void failedProfileLoadRetriesOnTapAndSpentLimitSaysSo() throws Exception {
        Intent intent = profileIntentFor("ben");
        // The port is kept so replacement servers can be started at the same address the app
        // already uses.
        int port = api.port();
        api.server.stop();
        ProfileMainActivity profile = open(intent);
        Background.waitFor(() -> Views.findText(profile, app.getString(R.string.connection_error)) != null);
        // A server started with 0 on the same port answers the retry; the test expects the
        // rate-limit title from it.
        PhotoApiServer spent = PhotoApiServer.start(0, port);
        try {
            ((View) Views.findText(profile, app.getString(R.string.connection_error)).getParent()).performClick();
            Background.waitFor(() -> Views.findText(profile, app.getString(R.string.rate_limit_title)) != null);
        } finally {
            spent.stop();
        }
        PhotoApiServer back = PhotoApiServer.start(100, port);
        try {
            // A fresh open against a server started with 100 loads the totals again.
            ProfileMainActivity again = open(intent);
            Background.waitFor(() -> again.totalPhotos == 24);
        } finally {
            back.stop();
        }
    }

    @Test
    public void signedInTabsListLikesPhotosAndCollections() throws Exception {
        // With a token set, the likes tab sends access_token instead of client_id, as the request
        // counts below show.
        app.accessToken = "any-token";
        ProfileMainActivity profile = open(profileIntentFor("ana"));
        final ViewGroupLists lists = new ViewGroupLists(profile);
        // Both first pages hold 10 items before the likes list is scrolled.
        Background.waitFor(() -> lists.likes().getAdapter().getItemCount() == 10 && lists.photos().getAdapter().getItemCount() == 10);
        RecyclerView likes = lists.likes();
        // Scrolling to the last of 10 rows asks for the next page; 15 items means page 2 added 5.
        likes.scrollToPosition(9);
        Views.relayout(likes);
        Background.waitFor(() -> likes.getAdapter().getItemCount() == 15);
        // Each page is requested exactly once, so scrolling did not repeat the likes fetch or
        // refetch photos.
        assertEquals(1, api.requests("/users/ana/likes?access_token=any-token&page=2"));
        assertEquals(1, api.requests("/users/ana/photos?client_id=YOUR_UNSPLASH_ACCESS_KEY&page=1"));
        assertEquals("Lisbon", text(profile, R.id.location_tv));

        // The collections page loads independently, so it is awaited separately and laid out
        // before its first holder is tapped.
        Background.waitFor(() -> lists.collections().getAdapter().getItemCount() == 2);
        Views.relayout(lists.collections());
        lists.collections().findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent collection = shadowOf(profile).getNextStartedActivity();
        // The tapped row forwards id, curated flag and download URL to the collection screen.
        assertEquals(SingleCollectionsActivity.class.getName(), collection.getComponent().getClassName());
        assertEquals("101", collection.getStringExtra("id"));
        assertTrue(collection.getBooleanExtra("curated", false));
        assertEquals(api.server.baseUrl() + "/collections/101/download", collection.getStringExtra("download"));
    }

    @Test
    public void portraitOnlyLikesGoPastAPageWithNoPortraitPhoto() throws Exception {
        app.accessToken = "any-token";
        // Ana's first 30 likes become landscape photos; two portrait ones follow.
        for (int i = 0; i < 60; i++) {
            // Trace: i = 0 sends DELETE for photo-01, i = 1 sends POST for photo-02, so only
            // even-numbered photos from photo-02 to photo-60 end up liked.
            ApiUtils.sendRequest(app, ApiUtils.getLikeUrl(String.format("photo-%02d", i + 1)), i % 2 == 1 ? "POST" : "DELETE");
        }
        Intent intent = profileIntentFor("ana");
        // Set only after the intent is captured, so the feed walk is unaffected and only the
        // profile opened next runs filtered.
        app.portraitOnly = true;
        final ViewGroupLists lists = new ViewGroupLists(open(intent));
        Background.waitFor(() -> lists.likes().getAdapter().getItemCount() == 2);
        // The pause and idle give any further page fetch time to happen, so a stray page-3 request
        // would be counted before the asserts.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals(1, api.requests("/users/ana/likes?access_token=any-token&page=2"));
        assertEquals(0, api.requests("/users/ana/likes?access_token=any-token&page=3"));
    }

    @Test
    public void userWithoutLikesIsToldWhenTheTabShowsAndSignedOutListsOnlyPhotos() throws Exception {
        app.accessToken = "any-token";
        ProfileMainActivity chen = open(profileIntentFor("chen"));
        // The collections request marks that loading has reached the last tab; the looper is then
        // idled before tab 1, likes, is selected.
        Background.waitFor(() -> api.requests("/users/chen/collections") == 1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        ((TabLayout) chen.findViewById(R.id.sliding_tabs)).getTabAt(1).select();
        // The empty-likes message appears once the likes tab is shown.
        Background.waitFor(() -> Views.findText(chen, app.getString(R.string.no_liked_images_desc)) != null);

        // Signed out, the profile must not request likes at all.
        app.accessToken = null;
        ProfileMainActivity ben = open(profileIntentFor("ben"));
        // Waiting until photos show 10 and collections were requested once means the likes
        // request, if any, would already be counted.
        Background.waitFor(() -> new ViewGroupLists(ben).photos().getAdapter().getItemCount() == 10
                && api.requests("/users/ben/collections") == 1);
        assertEquals(0, api.requests("/users/ben/likes"));
    }

    /** The three tab lists, in tab order. */
    private static final class ViewGroupLists {
        /**
         * Lookups re-read the pager's children on every call, so they follow pages attached after
         * construction.
         */
        private final ProfileMainActivity profile;

        ViewGroupLists(ProfileMainActivity profile) {
            this.profile = profile;
        }

        /**
         * Children are not kept in tab order, so each page is matched by its layout position; null
         * means that page is not attached yet.
         */
        private RecyclerView page(int index) {
            ViewPager pager = profile.findViewById(R.id.viewpager);
            for (int i = 0; i < pager.getChildCount(); i++) {
                View child = pager.getChildAt(i);
                ViewPager.LayoutParams params = (ViewPager.LayoutParams) child.getLayoutParams();
                if (child instanceof RecyclerView && pagePosition(params) == index) return (RecyclerView) child;
            }
            return null;
        }

        private static int pagePosition(ViewPager.LayoutParams params) {
            try {
                // position is not public, so it is read by reflection; a missing field becomes an
                // AssertionError that fails the test.
                Field position = params.getClass().getDeclaredField("position");
                position.setAccessible(true);
                return position.getInt(params);
            } catch (ReflectiveOperationException e) {
                throw new AssertionError(e);
            }
        }

        /**
         * Indexes 0, 1 and 2 are the photos, likes and collections pages.
         */
        RecyclerView photos() {
            return page(0);
        }

        RecyclerView likes() {
            return page(1);
        }

        RecyclerView collections() {
            return page(2);
        }
    }
}
