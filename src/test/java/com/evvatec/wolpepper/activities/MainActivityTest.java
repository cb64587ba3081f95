/*
 * Runs MainActivity under Robolectric against a PhotoApi server that the rule starts before and
 * stops after each test. The tests check the tab pages, photo lists, paging, retries after
 * failures, and what a card and its detail screen show. For unusual replies a test stops that
 * server, puts an ApiFront in front of it, or points ApiUtils' base URL property at another local
 * server; the rule's after clears the property each time. Background.waitFor bridges fetches on
 * background threads and the UI updates on the main looper. Flags on app are set directly, before
 * launch or before the check that reads them.
 */
package com.evvatec.wolpepper.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import com.evvatec.wolpepper.ApiFront;
import com.evvatec.wolpepper.Background;
import com.evvatec.wolpepper.PhotoApi;
import com.evvatec.wolpepper.R;
import com.evvatec.wolpepper.Views;
import com.evvatec.wolpepper.adapter.WallpaperAdapter.WallpaperViewHolder;
import com.evvatec.wolpepper.fragments.categories.CategoriesFragment;
import com.evvatec.wolpepper.fragments.categories.CuratedFragment;
import com.evvatec.wolpepper.fragments.categories.NewPicturesFragment;
import com.evvatec.wolpepper.models.CategoryItem;
import com.evvatec.wolpepper.models.Wallpaper;
import com.evvatec.wolpepper.utils.ApiUtils;
import com.evvatec.wolpepper.utils.AppUtils;
import com.evvatec.wolpepper.wolpepper;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.sun.net.httpserver.HttpServer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;

import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

import photoapi.PhotoApiServer;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * A new server for every test, so request counts start from zero each time.
     */
    @Rule
    public final PhotoApi api = new PhotoApi(100);
    /**
     * Robolectric's application is the app's wolpepper class, so the tests read and set its fields
     * here.
     */
    private final wolpepper app = (wolpepper) RuntimeEnvironment.getApplication();

    private static MainActivity launch() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /**
     * Scrolls to the last item and lays the list out again, so that row is bound; in the curated
     * test, binding it triggers the next page.
     */
    private static void showEnd(RecyclerView list) {
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        Views.relayout(list);
    }

    private static List<String> titles(List<CategoryItem> categories) {
        List<String> titles = new ArrayList<>();
        for (CategoryItem item : categories) titles.add(item.title);
        return titles;
    }

    @Test
    public void opensOnTabsAndATabSwitchesThePage() {
        MainActivity activity = launch();
        // Page 0 shows at launch, and the curated and new tabs select pages 1 and 2.
        assertEquals(0, activity.viewPager.getCurrentItem());
        activity.findViewById(R.id.navigation_curated).performClick();
        assertEquals(1, activity.viewPager.getCurrentItem());
        assertTrue(activity.findViewById(R.id.navigation_curated).isSelected());
        activity.findViewById(R.id.navigation_new).performClick();
        assertEquals(2, activity.viewPager.getCurrentItem());
    }

    @Test
    public void categoriesShowTheBundledListReshuffledOnLeaving() throws Exception {
        MainActivity activity = launch();
        CategoriesFragment categories = Views.fragment(activity, CategoriesFragment.class);
        // The six bundled categories show before any network reply.
        assertEquals(6, categories.recyclerView.getAdapter().getItemCount());
        ImageView image = categories.recyclerView.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.category_image);
        Background.waitFor(() -> image.getDrawable() != null);
        List<String> before = titles(categories.adapter.categories);
        boolean reshuffled = false;
        // A shuffle can return the same order, so up to five round trips are tried. Sorting both
        // lists then shows the same six titles in a new order.
        for (int i = 0; i < 5 && !reshuffled; i++) {
            activity.findViewById(R.id.navigation_curated).performClick();
            activity.findViewById(R.id.navigation_categories).performClick();
            reshuffled = !titles(categories.adapter.categories).equals(before);
        }
        assertTrue(reshuffled);
        List<String> after = titles(categories.adapter.categories);
        Collections.sort(before);
        Collections.sort(after);
        assertEquals(before, after);
        // Two pages away the view goes once frames end the page scroll; it comes back with the same six.
        for (int tab : new int[] {R.id.navigation_new, R.id.navigation_categories}) {
            activity.findViewById(tab).performClick();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            // Robolectric draws no frames, so computeScroll is called by hand to carry the page
            // scroll to its end.
            activity.viewPager.computeScroll();
            activity.viewPager.computeScroll();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        assertEquals(6, categories.recyclerView.getAdapter().getItemCount());
    }

    @Test
    public void curatedShowsTenAtATimeThenFetchesTheNextPage() throws Exception {
        final CuratedFragment curated = Views.fragment(launch(), CuratedFragment.class);
        // A first page of 30 photos shows only ten cards. After page 2, photos holds 48 and twenty
        // cards show.
        Background.waitFor(() -> curated.adapter.getItemCount() == 10);
        assertEquals(30, curated.photos.size());
        // The last card binds during layout, so the next page is fetched and then ten more show.
        showEnd(curated.recyclerView);
        Background.waitFor(() -> curated.adapter.getItemCount() == 20);
        // Exactly one page-2 request, although the last row is bound during layout.
        assertEquals(1, api.requests("/photos/curated?client_id=YOUR_UNSPLASH_ACCESS_KEY&page=2&per_page=30"));
        assertEquals(48, curated.photos.size());
    }

    @Test
    public void failedCuratedFetchOffersARetryOfTheSamePage() throws Exception {
        // Keeps the port, then stops the server so the first fetch fails. A new server later
        // starts on that same port so the retry reaches it.
        int port = api.port();
        api.server.stop();
        MainActivity activity = launch();
        final CuratedFragment curated = Views.fragment(activity, CuratedFragment.class);
        Background.waitFor(() -> Views.findText(activity, "Connection to the Server Timed out. Try Again!") != null);
        PhotoApiServer back = PhotoApiServer.start(100, port);
        try {
            ((View) Views.findText(activity, "Connection to the Server Timed out. Try Again!").getParent()).performClick();
            Background.waitFor(() -> curated.adapter.getItemCount() == 10);
            // The new server logged a single request, for page 1: the retry fetches the same page
            // again.
            assertEquals(1, back.requestLog().size());
            assertTrue(back.requestLog().get(0).contains("page=1"));
        } finally {
            back.stop();
        }
    }

    @Test
    public void emptyReplyOffersARetryAndAnErrorReplyIsShown() throws Exception {
        // Constructed after the rule started, so the base URL now points at the front.
        ApiFront front = new ApiFront(api);
        try {
            // Every request containing /photos gets an empty 200, and the app answers that with
            // the retry alert.
            front.bodies.put("/photos", "");
            MainActivity activity = launch();
            Background.waitFor(() -> Views.findText(activity, "Connection to the Server Timed out. Try Again!") != null);
            String error = "{\"error\":\"Over quota\"}";
            front.bodies.put("/photos", error);
            ((View) Views.findText(activity, "Connection to the Server Timed out. Try Again!").getParent()).performClick();
            // After retrying with the error JSON in place, the whole reply body becomes the toast
            // text.
            Background.waitFor(() -> error.equals(ShadowToast.getTextOfLatestToast()));
            activity.findViewById(R.id.navigation_new).performClick();
            // The new tab's fetch gets the same error body, which makes a second toast.
            Background.waitFor(() -> ShadowToast.shownToastCount() == 2);
        } finally {
            front.stop();
        }
    }

    @Test
    public void spentRateLimitShowsTheRateLimitAlert() throws Exception {
        // Budget 0 on any free port: the rate-limit alert shows and the timeout alert does not.
        PhotoApiServer spent = PhotoApiServer.start(0, 0);
        try {
            // Overrides the property the rule set; the rule clears it afterwards.
            System.setProperty(ApiUtils.BASE_URL_PROPERTY, spent.baseUrl());
            MainActivity activity = launch();
            Background.waitFor(() -> Views.findText(activity, app.getString(R.string.rate_limit_title)) != null);
            assertNull(Views.findText(activity, "Connection to the Server Timed out. Try Again!"));
        } finally {
            spent.stop();
        }
    }

    @Test
    public void newPhotosRefetchPageOneInEachOrderFromTheCacheWhenRepeated() throws Exception {
        MainActivity activity = launch();
        activity.findViewById(R.id.navigation_new).performClick();
        final NewPicturesFragment newest = Views.fragment(activity, NewPicturesFragment.class);
        Background.waitFor(() -> newest.adapter.getItemCount() == 10);
        // Latest order puts photo-72 first, and the oldest order puts photo-01 first.
        assertEquals("photo-72", newest.photos.get(0).id);
        newest.onOptionsItemSelected(new RoboMenuItem(R.id.action_oldest));
        Background.waitFor(() -> newest.adapter.getItemCount() == 10 && newest.photos.get(0).id.equals("photo-01"));
        newest.onOptionsItemSelected(new RoboMenuItem(R.id.action_popular));
        // Popular and random each cost one request, counted by the text of their query.
        Background.waitFor(() -> api.requests("order_by=popular") == 1 && newest.adapter.getItemCount() == 10);
        newest.onOptionsItemSelected(new RoboMenuItem(R.id.action_random));
        Background.waitFor(() -> api.requests("/photos/random?") == 1 && newest.adapter.getItemCount() == 10);
        newest.onOptionsItemSelected(new RoboMenuItem(R.id.action_latest));
        Background.waitFor(() -> newest.adapter.getItemCount() == 10 && newest.photos.get(0).id.equals("photo-72"));
        // Page 1 in latest order was requested only once, so switching back to latest was served
        // from the cache.
        assertEquals(1, api.requests("page=1&per_page=30&order_by=latest"));
    }

    @Test
    public void pageOfAnOrderLeftWhileItLoadsIsDropped() throws Exception {
        ApiFront front = new ApiFront(api);
        // The latest request is held while the oldest order is chosen and released only
        // afterwards; its page must not replace the oldest list.
        CountDownLatch latest = new CountDownLatch(1);
        front.holds.put("order_by=latest", latest);
        try {
            MainActivity activity = launch();
            activity.findViewById(R.id.navigation_new).performClick();
            final NewPicturesFragment newest = Views.fragment(activity, NewPicturesFragment.class);
            newest.onOptionsItemSelected(new RoboMenuItem(R.id.action_oldest));
            latest.countDown();
            Background.waitFor(() -> api.requests("order_by=oldest") == 1 && newest.adapter.getItemCount() == 10);
            // 30 photos with photo-01 first: only the oldest page was kept.
            assertEquals(30, newest.photos.size());
            assertEquals("photo-01", newest.photos.get(0).id);
        } finally {
            front.stop();
        }
    }

    @Test
    public void unparsableNewPageIsLoggedInTheDatabase() throws Exception {
        // Answers every request with a JSON object that has none of the expected fields.
        HttpServer odd = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        odd.createContext("/", exchange -> {
            byte[] body = "{\"unexpected\":true}".getBytes();
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        odd.start();
        try {
            System.setProperty(ApiUtils.BASE_URL_PROPERTY, "http://127.0.0.1:" + odd.getAddress().getPort());
            launch().findViewById(R.id.navigation_new).performClick();
            final Object[] logged = new Object[1];
            // Each poll adds a single-value listener on the logging node and idles the main looper
            // so its callback can run. Polling stops once something has been logged.
            Background.waitFor(() -> {
                FirebaseDatabase.getInstance().getReference().child("logging").addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot snapshot) {
                        logged[0] = snapshot.getValue();
                    }

                    @Override
                    public void onCancelled(DatabaseError error) {
                    }
                });
                shadowOf(Looper.getMainLooper()).idle();
                return logged[0] != null;
            });
            // The first logged entry starts with the text the app writes for a page it could not
            // parse.
            assertTrue(((Map<?, ?>) logged[0]).values().iterator().next().toString().startsWith("2.0.9.6 = "));
        } finally {
            odd.stop(0);
        }
    }

    @Test
    public void portraitOnlyKeepsPhotosTallerThanWideBy500() throws Exception {
        // Set before launch, so the very first fetch is filtered.
        app.portraitOnly = true;
        MainActivity activity = launch();
        activity.findViewById(R.id.navigation_new).performClick();
        final NewPicturesFragment newest = Views.fragment(activity, NewPicturesFragment.class);
        Background.waitFor(() -> newest.adapter.getItemCount() == 10);
        // Fifteen photos pass the filter, and each kept photo has downloads at least equal to
        // likes plus 500.
        assertEquals(15, newest.photos.size());
        for (Wallpaper photo : newest.photos) assertTrue(photo.downloads >= photo.likes + 500);
    }

    @Test
    public void cardShowsThePhotoAndItsState() throws Exception {
        MainActivity activity = launch();
        final CuratedFragment curated = Views.fragment(activity, CuratedFragment.class);
        Background.waitFor(() -> curated.adapter.getItemCount() == 10);
        Wallpaper first = curated.photos.get(0);
        WallpaperViewHolder card = (WallpaperViewHolder) curated.recyclerView.findViewHolderForAdapterPosition(0);
        assertEquals("Ben Okafor", card.authorName.getText().toString());
        assertEquals("15 March, 2017", card.dateText.getText().toString());
        // The card background is the photo's ratio field parsed as a colour.
        assertEquals(Color.parseColor(first.ratio), card.cardView.getCardBackgroundColor().getDefaultColor());
        assertEquals(R.drawable.ic_stay_current_portrait_black_24dp, shadowOf(card.orientationIcon.getDrawable()).getCreatedFromResId());
        assertEquals(R.drawable.ic_favorite_border_white_24dp, shadowOf(card.likeButton.getDrawable()).getCreatedFromResId());
        assertEquals(R.drawable.ic_action_add_to_muzei, shadowOf(card.addToMuzeiButton.getDrawable()).getCreatedFromResId());
        // The first bind runs the tour once.
        assertNotNull(Views.find(activity, com.c.a.d.class));
        assertTrue(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("firstTime", false));

        // The like and active-list changes show only after refreshActiveLists and a relayout
        // rebind the cards.
        app.setLiked(first.id, true);
        AppUtils.createMuzeiList(activity, "Mine", first.id, "", first.author, first.name, true);
        AppUtils.addToActiveList(activity, first.id, "", first.author, first.name);
        // An unparsable colour string on the second photo gives the #FAFAFA background checked
        // below.
        curated.photos.get(1).ratio = "not a colour";
        curated.adapter.refreshActiveLists();
        Views.relayout(curated.recyclerView);
        card = (WallpaperViewHolder) curated.recyclerView.findViewHolderForAdapterPosition(0);
        assertEquals(R.drawable.ic_favorite_white_24dp, shadowOf(card.likeButton.getDrawable()).getCreatedFromResId());
        assertEquals(R.drawable.ic_action_remove_from_muzei, shadowOf(card.addToMuzeiButton.getDrawable()).getCreatedFromResId());
        WallpaperViewHolder second = (WallpaperViewHolder) curated.recyclerView.findViewHolderForAdapterPosition(1);
        assertEquals(Color.parseColor("#FAFAFA"), second.cardView.getCardBackgroundColor().getDefaultColor());
        assertEquals(R.drawable.ic_stay_current_landscape_black_24dp, shadowOf(second.orientationIcon.getDrawable()).getCreatedFromResId());

        // An ad row at every 8th position, for users who are not pro.
        assertEquals(-50, curated.adapter.getItemViewType(8));
        assertNotEquals(-50, curated.adapter.getItemViewType(7));
        // The ad type disappears without a rebind, so getItemViewType reads isPro on every call.
        app.isPro = true;
        assertNotEquals(-50, curated.adapter.getItemViewType(8));

        card.hideRevealButton.performClick();
        // The hidden layout shows within 50 ms. Hiding it again takes an animation, so 400 ms are
        // idled before it reads GONE.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        assertEquals(View.VISIBLE, card.hiddenLayout.getVisibility());
        card.hideRevealButton.performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        assertEquals(View.GONE, card.hiddenLayout.getVisibility());
    }

    @Test
    public void cardPhotoOpensTheDetailWhoseAuthorOpensTheProfile() throws Exception {
        MainActivity activity = launch();
        final CuratedFragment curated = Views.fragment(activity, CuratedFragment.class);
        Background.waitFor(() -> curated.adapter.getItemCount() == 10);
        ((WallpaperViewHolder) curated.recyclerView.findViewHolderForAdapterPosition(0)).wallpaperImage.performClick();
        // The click records the detail intent, which is then used to build that activity by hand.
        Intent detailIntent = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainWallpapersActivity.class.getName(), detailIntent.getComponent().getClassName());
        MainWallpapersActivity detail = Robolectric.buildActivity(MainWallpapersActivity.class, detailIntent).setup().get();
        assertNotNull(Views.findText(detail, "Ben Okafor"));
        assertNotNull(Views.findText(detail, "15 March, 2017"));
        detail.findViewById(R.id.detail_author).performClick();
        Intent profile = shadowOf(detail).getNextStartedActivity();
        assertEquals(ProfileMainActivity.class.getName(), profile.getComponent().getClassName());
        // The author's username travels in the username extra. liked_by_user is false even though
        // the default given here is true.
        assertEquals("ben", profile.getStringExtra("username"));
        assertFalse(profile.getBooleanExtra("liked_by_user", true));
    }
}
