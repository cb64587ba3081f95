package com.evvatec.wolpepper.fragments.categories;

import android.animation.Animator;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.evvatec.wolpepper.R;
import com.evvatec.wolpepper.adapter.WallpaperAdapter;
import com.evvatec.wolpepper.interfaces.EndlessScrollable;
import com.evvatec.wolpepper.models.Wallpaper;
import com.evvatec.wolpepper.utils.ApiUtils;
import com.evvatec.wolpepper.utils.AppUtils;
import com.evvatec.wolpepper.wolpepper;
import com.google.firebase.database.FirebaseDatabase;
import com.roughike.bottombar.BottomBar;

import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class NewPicturesFragment extends Fragment implements  EndlessScrollable {

    /**
     * View that is used through out the class
     */
    View rootView;
    /**
     * Recycler view that is used in viewing the set of Wallpapers
     */
    public RecyclerView recyclerView;
    /**
     * Adapter for the RecyclerView
     */
    public WallpaperAdapter adapter;
    /**
     * bottomBar with package scope to access through out the Fragment
     */
    BottomBar bottomBar;
    /**
     * ArrayList of Wallpaper objects that will be processed into Views for the RecyclerView
     */
    public ArrayList<Wallpaper> photos = new ArrayList<>();
    /**
     * Keep track of if the RecyclerView is currently loading more pictures
     */
    private volatile boolean loading = false;
    /**
     * Current page of the Loading to be used for fetching the correct page from the Unsplash API
     */
    public int page = 1;
    /**
     * String containing the Unsplash API Key
     */
    private String apiKey;
    /**
     * String that is used in the sort order of the photos with default as latest
     */
    private String sortOrder = "latest";
    /**
     * Error boolean for if the Unsplash rate limit reached
     */
    private boolean rateLimited = false, gridEnabled = false;
    private boolean compactGrid;
    /**
     * Maps each requested URL to its raw response. Requesting an equal URL again, such as page 1
     * of "latest" after switching back from another order, reparses the stored text instead of
     * calling the API.
     */
    private Map<URL, String> responseCache = new HashMap<>();

    public NewPicturesFragment() {
    }

    /**
     * Logic for loading more of the ArrayList into the RecyclerView for those with slower connections.
     * The Adapter gets the downloaded pictures ten at a time.
     * If no more downloaded pictures can be added, the next page is fetched.
     */
    private void loadMore() {
        final ArrayList<Wallpaper> loadingMorePhotos = new ArrayList<>();
        if (adapter.getItemCount() == 0 && photos.size() > 0) {
            if (photos.size() < 10) {
                loadingMorePhotos.addAll(photos);
            } else {
                loadingMorePhotos.addAll(photos.subList(0, 10));
            }
            adapter.setWallpapers(loadingMorePhotos);
            adapter.notifyDataSetChanged();
        } else if ((adapter.getItemCount() < photos.size()) && !recyclerView.isComputingLayout()) {
            // The sublist always starts at 0, so the adapter gets the whole prefix again.
            final int itemCount = adapter.getItemCount();
            loadingMorePhotos.addAll(photos.subList(0, Math.min(itemCount + 10, photos.size())));
            adapter.setWallpapers(loadingMorePhotos);
            adapter.notifyDataSetChanged();
        } else if (!loading) {
            fetchPage();
        }
    }

    /**
     * Function for fetching a new page for the RecyclerView
     */
    private void fetchPage() {
        //Getting the API key
        apiKey = "YOUR_UNSPLASH_ACCESS_KEY";

        URL url;
        /** if else statement to check if Random selected and choose appropriate URL builder
         *
         */
        if (sortOrder.equals("random")) {
            url = ApiUtils.buildRandomUrl(apiKey, String.valueOf(page), "30");
        } else {
            url = ApiUtils.buildPhotosUrl(apiKey, "photos", String.valueOf(page), "30", sortOrder);
        }
        new NewFetchTask().execute(url);

        //Increment the page number
        page += 1;
    }

    /**
     * Function for parsing the photos from a wallpaper query to the Unsplash API
     * @param response the JSON string version of the response from the API
     * @param cached whether the response comes from the cache, in which case the liked state is read from the Application
     * @return whether the parsing was successful
     */
    private boolean parsePhotos(String response, boolean cached, ArrayList<Wallpaper> parsed) {
        if (getActivity() == null) {
            return false;
        }
        JSONObject photo;
        final boolean portraitOnly = ((wolpepper) getActivity().getApplication()).portraitOnly;

        //Checks if error object is included in the response
        try {
            // A JSON object instead of an array is checked for "error" and toasted when present.
            // An object without that key makes the JSONArray constructor throw, which is logged
            // and returns false.
            if (response.startsWith("{")) {
                JSONObject error = new JSONObject(response);
                if (error.has("error")) {    /*
                 * if the error is given in the response from the API server, a toast message with the
                 * reason is shown
                 */
                    // This runs in the background, so the toast is shown on the UI thread.
                    final Context context = getContext();
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(context, response, Toast.LENGTH_LONG).show();
                        }
                    });
                    return false;
                }
            }

            /**
             * Gets the SharedPreference set in the settings on preview quality
             */
            final double previewQuality = getActivity().getSharedPreferences(getString(R.string.preview_quality_base_pref_key), Context.MODE_PRIVATE).getFloat(getString(R.string.preview_quality_percent_pref_key), 45f);
            DisplayMetrics displaymetrics = new DisplayMetrics();
            if (getActivity() != null) {
                getActivity().getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
            }

            /**
             * Parsing the response from the API
             */
            JSONArray photos = new JSONArray(response);
            for (int i = 0; i < photos.length(); i++) {
                //Placed here so that it is reset for each photo object
                photo = photos.getJSONObject(i);

                //Parsing all of the important aspects of the wallpaper
                String photoId = photo.getString("id");
                String rawUrl;
                String fullUrl;
                String photoUrl;
                String date = photo.getString("created_at");
                String averageColor = photo.getString("color");
                int height = photo.getInt("height");
                int width = photo.getInt("width");

                /**
                 * Global if statement to parse only portrait images when that setting is on
                 */
                if (!portraitOnly || height >= width + 500) {
                    boolean hasLiked = photo.getBoolean("liked_by_user");
                    if (getActivity() != null) {
                        // A cached response carries liked_by_user as first fetched, so the state
                        // held by the Application is used instead. A fresh response overwrites
                        // that state.
                        if (cached) {
                            hasLiked = ((wolpepper) getActivity().getApplication())
                                    .isLiked(photoId);
                        } else {
                            ((wolpepper) getActivity().getApplication())
                                    .setLiked(photoId, hasLiked);
                        }
                    }

                    /**
                     * Parsing of the user object in the photo response
                     */
                    JSONObject user = photo.getJSONObject("user");
                    String name = user.getString("name");
                    String username = user.getString("username");
                    // The value is discarded, but getString still throws when the user has no id,
                    // failing the page.
                    user.getString("id");
                    JSONObject profileImages = user.getJSONObject("profile_image");
                    String profileThumb = profileImages.getString("medium");
                    JSONObject userLinks = user.getJSONObject("links");
                    String userProfileUrl = userLinks.getString("html");
                    // A missing bio becomes the text "null" instead of failing the page.
                    String userBio = user.optString("bio", "null");
                    int totalLikes = user.getInt("total_likes");
                    int totalPhotos = user.getInt("total_photos");
                    int totalCollections = user.getInt("total_collections");

                    JSONObject urls = photo.getJSONObject("urls");
                    String previewLink = urls.getString("regular");
                    fullUrl = urls.getString("full");
                    rawUrl = urls.getString("raw");
                    // Replaces w=1080 with screen width times the quality percent. 1440 px at the
                    // default 45 gives "w=648.0". A link without "w=1080" is left unchanged.
                    photoUrl = previewLink.replace("w=1080", "w=" + Double.toString(displaymetrics.widthPixels * (previewQuality / 100)));

                    String sourceUrl = photo.getJSONObject("links").getString("html");
                    Wallpaper wallpaper = new Wallpaper(photoId, name, date, profileThumb, photoUrl, sourceUrl);
                    wallpaper.authorUrl = rawUrl;
                    wallpaper.name = fullUrl;
                    wallpaper.tags = username;
                    wallpaper.ratio = averageColor;
                    wallpaper.downloads = height;
                    wallpaper.likes = width;
                    wallpaper.favorite = hasLiked;
                    wallpaper.color = userProfileUrl;
                    wallpaper.fileSize = totalLikes;
                    wallpaper.height = totalPhotos;
                    wallpaper.width = totalCollections;
                    wallpaper.license = userBio;
                    wallpaper.description = user.optString("location");
                    wallpaper.premium = AppUtils.isInActiveList(getContext(), photoId);
                    parsed.add(wallpaper);
                }
            }
        } catch (JSONException e) {
            // Each parse failure is pushed as a new child under "logging" in Firebase before
            // returning false. Photos parsed before the failure never reach the list.
            FirebaseDatabase.getInstance().getReference().child("logging").push().setValue("2.0.9.6 = " + e.getLocalizedMessage());
            e.printStackTrace();
            return false;
        }
        return true;
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_new_picture, container, false);
        setHasOptionsMenu(true);
        bottomBar = (BottomBar) getActivity().findViewById(R.id.bottomBar);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.new_pics_recycler_view);
        if (gridEnabled) {
            adapter = new WallpaperAdapter(this, getContext(), compactGrid);
        } else {
            adapter = new WallpaperAdapter(this, getContext());
        }
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        recyclerView.setOnFlingListener(new RecyclerView.OnFlingListener() {
            @Override
            public boolean onFling(int velocityX, int velocityY) {
                // Positive velocity slides the bottom bar off by its height; any other fling
                // restores it. Returning false leaves the fling to the RecyclerView.
                if (velocityY > 0) {
                    bottomBar.animate().translationY(bottomBar.getHeight()).start();
                } else {
                    bottomBar.animate().translationY(0).start();
                }
                return false;
            }
        });
        // The first page is requested without a network check; a failure surfaces as the retry
        // alert in onPostExecute.
        fetchPage();
        return rootView;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.sorting_menu, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_latest:
                // Choosing the order already in use does nothing. Otherwise the list and adapter
                // are emptied and page is reset before fetchPage, which reads page, so the new
                // order starts at page 1.
                if (!sortOrder.equals("latest")) {
                    sortOrder = "latest";
                    recyclerView.stopScroll();
                    photos.clear();
                    adapter.clearWallpapers();
                    adapter.notifyDataSetChanged();
                    page = 1;
                    fetchPage();
                }
                break;
            case R.id.action_oldest:
                if (!sortOrder.equals("oldest")) {
                    sortOrder = "oldest";
                    recyclerView.stopScroll();
                    photos.clear();
                    adapter.clearWallpapers();
                    adapter.notifyDataSetChanged();
                    page = 1;
                    fetchPage();
                }
                break;
            case R.id.action_popular:
                if (!sortOrder.equals("popular")) {
                    sortOrder = "popular";
                    recyclerView.stopScroll();
                    photos.clear();
                    adapter.clearWallpapers();
                    adapter.notifyDataSetChanged();
                    page = 1;
                    fetchPage();
                }
                break;
            case R.id.action_random:
                if (!sortOrder.equals("random")) {
                    sortOrder = "random";
                    recyclerView.stopScroll();
                    photos.clear();
                    adapter.clearWallpapers();
                    adapter.notifyDataSetChanged();
                    page = 1;
                    fetchPage();
                }
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onLoadMore() {
        loadMore();
    }

    @Override
    public void onDestroyView() {
        // adapter is assigned only in a(...), so it is null when no view was created.
        if (adapter != null && !isRemoving()) {
            adapter.clearWallpapers();
            adapter.notifyDataSetChanged();
        }
        super.onDestroyView();
    }

    final class NewFetchTask extends AsyncTask {
        // The page is parsed into this list, and joins photos on the UI thread on success, unless
        // the order was changed meanwhile.
        final ArrayList<Wallpaper> parsed = new ArrayList<>();
        final String order = sortOrder;

        @Override
        protected void onPreExecute() {
            if (getContext() == null) {
                cancel(true);
            }
            // Cleared at each start so an earlier limit doesn't mark this fetch.
            loading = true;
            rateLimited = false;
            //Start the small pulsing loader
            YoYo.with(Techniques.SlideInUp)
                    .duration(500L)
                    .onStart(new YoYo.AnimatorCallback() {
                        @Override
                        public void call(Animator animator) {
                            rootView.findViewById(R.id.more_loader)
                                    .setVisibility(View.VISIBLE);
                        }
                    })
                    .playOn(rootView.findViewById(R.id.more_loader));
            super.onPreExecute();
        }

        @Override
        protected Object doInBackground(Object[] params) {
            URL url = (URL) params[0];

            // On a cache hit, url is cleared whatever parsePhotos returns, so a stored response
            // always counts as success.
            if (responseCache.containsKey(url)) {
                parsePhotos(responseCache.get(url), true, parsed);
                url = null;
            } else {
                try {
                    String response = ApiUtils.fetchResponse(url, getContext());
                    // An exact match on this text flags the rate limit, which onPostExecute checks
                    // before the URL.
                    if (response != null &&  response.equals("X-Ratelimit-Remaining")) {
                        rateLimited = true;
                    } else if (parsePhotos(response, false, parsed) && getActivity() != null) {
                        responseCache.put(url, response);
                        url = null;
                    } else if (getContext() != null) {
                        FirebaseDatabase.getInstance().getReference()
                                .child("logging").push()
                                .setValue("2.0.9.6 = " + response);
                    }
                } catch (IOException e) {
                    FirebaseDatabase.getInstance().getReference()
                            .child("logging").push()
                            .setValue("2.0.9.6 = " + e.getLocalizedMessage());
                } catch (NullPointerException e) {
                    // A null response can throw here from substring in parsePhotos. It is logged
                    // like an I/O failure, and url stays set for retry.
                    FirebaseDatabase.getInstance().getReference()
                            .child("logging").push()
                            .setValue("2.0.9.6 = " + e.getLocalizedMessage());
                }
            }
            // Null means success. A non-null URL means failure, and onPostExecute uses it to retry
            // the same page.
            return url;
        }

        @Override
        protected void onPostExecute(Object url) {
            super.onPostExecute((URL) url);
            if (getContext() == null) {
                return;
            }
            // A page of an order the user has since left is dropped.
            if (!order.equals(sortOrder)) {
                return;
            }
            loading = false;
            //Make sure the initial loading square is gone
            rootView.findViewById(R.id.square_loading)
                    .setVisibility(View.GONE);

            //Remove the pulsing loader for additional loading
            YoYo.with(Techniques.SlideOutDown)
                    .duration(500L)
                    .onEnd(new YoYo.AnimatorCallback() {
                        @Override
                        public void call(Animator animator) {
                            rootView.findViewById(R.id.more_loader)
                                    .setVisibility(View.GONE);
                        }
                    })
                    .playOn(rootView.findViewById(R.id.more_loader));
            // The rate-limit error takes precedence over the retry alert. Retry re-executes the
            // saved URL and leaves page as it is.
            if (rateLimited) {
                AppUtils.showRateLimitAlert(getActivity());
            } else if (url != null) {
                final URL callUrl = (URL) url;
                com.e.a.b_2.a(getActivity())
                        .a(getString(R.string.connection_error))
                        .b(getString(R.string.connection_error_description))
                        .c(R.color.alert_default_error_background)
                        .b(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                new NewFetchTask().execute(callUrl);
                                com.e.a.b_2.a();
                            }
                        })
                        .d()
                        .c()
                        .b();
            } else {
                // On success, loadMore moves the new photos into the adapter, ten at a time from
                // an empty adapter.
                photos.addAll(parsed);
                loadMore();
            }
        }
    }
}
