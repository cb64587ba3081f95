package com.evvatec.wolpepper.fragments.categories;

import android.animation.Animator;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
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
import com.roughike.bottombar.BottomBar;
import com.roughike.bottombar.OnTabReselectListener;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class CuratedFragment extends Fragment implements EndlessScrollable {

    View rootView;
    public RecyclerView recyclerView;
    /**
     * Adapter for the RecyclerView.
     */
    public WallpaperAdapter adapter;
    public ArrayList<Wallpaper> photos = new ArrayList<>();
    private boolean loading = false;
    public int page = 1;
    private String apiKey, sortOrder = "latest";
    /**
     * Error boolean for if the Unsplash rate limit reached
     */
    private boolean rateLimited = false;
    private BottomBar bottomBar;

    public CuratedFragment() {
    }

    /**
     * Moves the shown window forward ten photos at a time and fetches a page only when the window
     * can't grow. With 25 photos: 0 shown gives the first 10, 10 shown the first 20, and 20 shown
     * all 25. At 25 shown, the next page is fetched unless one is already loading.
     */
    private void loadMore() {
        final ArrayList<Wallpaper> loadingMorePhotos = new ArrayList<>();
        // An empty adapter with photos already parsed, as after the first page arrives, gets at
        // most the first ten.
        if (adapter.getItemCount() == 0 && photos.size() > 0) {
            if (photos.size() < 10) {
                loadingMorePhotos.addAll(photos);
            } else {
                loadingMorePhotos.addAll(photos.subList(0, 10));
            }
            adapter.setWallpapers(loadingMorePhotos);
            adapter.notifyDataSetChanged();
        } else if ((adapter.getItemCount() < photos.size()) && !recyclerView.isComputingLayout()) {
            final int itemCount = adapter.getItemCount();
            // The sublist always starts at 0, so the adapter receives the whole prefix, not only
            // the ten new items.
            loadingMorePhotos.addAll(photos.subList(0, Math.min(itemCount + 10, photos.size())));
            adapter.setWallpapers(loadingMorePhotos);
            adapter.notifyDataSetChanged();
        } else if (!loading) {
            fetchPage();
        }
    }

    /**
     * page goes into the URL before it is incremented, so the first call asks for page 1 at 30
     * photos per page. The increment happens at once, not on success. A failed fetch is retried
     * with its saved URL, so no page is skipped or requested twice.
     */
    private void fetchPage() {
        apiKey = "YOUR_UNSPLASH_ACCESS_KEY";
        URL url = ApiUtils.buildCuratedUrl(apiKey, String.valueOf(page), "30");
        new CuratedFetchTask().execute(url);

        //Increment the page number
        page += 1;
    }

    /**
     * Re-checks the network on each tap. With a connection it fetches and dismisses; without one
     * it dismisses and shows itself again, one alert per tap.
     */
    private void showRetryAlert() {
        com.e.a.b_2.a(getActivity())
                .a(getString(R.string.connection_error))
                .b(getString(R.string.connection_error_description))
                .c(R.color.alert_default_error_background)
                .b(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (AppUtils.isNetworkAvailable(getContext())) {
                        fetchPage();
                        com.e.a.b_2.a();
                    } else {
                        com.e.a.b_2.a();
                        showRetryAlert();
                    }
                }
            })
                .d()
                .c()
                .b();
    }

    /**
     * Parses the URLs for the wallpapers in the response
     * @param response response from the api call that includes the urls of the wallpapers
     * @return success of the parsing of the wallpaper urls
     */
    private boolean parsePhotos(String response, ArrayList<Wallpaper> parsed) {
        if (getActivity() == null) {
            return false;
        }
        JSONObject photo;
        try {
            DisplayMetrics displaymetrics = new DisplayMetrics();
            if (getActivity() != null) {
                getActivity().getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
            }

            /** Checks if error object is included in the response
             * If it is, it displays a Toast message with the reason
             */
            if (response.startsWith("{")) {
                JSONObject error = new JSONObject(response);
                if (error.has("error")) {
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

            //Boolean from the Application class to check if only portrait pics
            final boolean portraitOnly = ((wolpepper) getActivity().getApplication()).portraitOnly;
            //Gets the SharedPreference set in the settings on preview quality
            final double previewQuality = getActivity().getSharedPreferences(getString(R.string.preview_quality_base_pref_key), Context.MODE_PRIVATE).getFloat(getString(R.string.preview_quality_percent_pref_key), 45f);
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
                    ((wolpepper) getActivity().getApplication()).setLiked(photoId, hasLiked);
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
                    // getString throws when bio is absent, which fails the whole page.
                    String userBio = user.getString("bio");
                    int totalLikes = user.getInt("total_likes");
                    int totalPhotos = user.getInt("total_photos");
                    int totalCollections = user.getInt("total_collections");

                    JSONObject urls = photo.getJSONObject("urls");
                    String previewLink = urls.getString("regular");
                    fullUrl = urls.getString("full");
                    rawUrl = urls.getString("raw");
                    // Swaps the w=1080 query value for screen width times the quality percent. A
                    // 1440 px screen at the default 45 gives "w=648.0", since Double.toString
                    // keeps the decimal. A link without "w=1080" is used unchanged.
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
                    // The task adds the page to photos only when all of it parsed, so a failed page
                    // adds nothing, and its retry adds each photo once.
                    parsed.add(wallpaper);
                }
            }
            return true;
        } catch (JSONException ignored) {
        }
        // Any JSONException ends here as false, so the task keeps its URL and offers a retry.
        return false;
    }

    /**
     * AsyncTask for loading more pictures for the Recycler View
     */
    final class CuratedFetchTask extends AsyncTask {
        // The page is parsed into this list, and joins photos on the UI thread on success.
        final ArrayList<Wallpaper> parsed = new ArrayList<>();

        @Override
        protected void onPreExecute() {
            loading = true;
            // Cleared at each start so a limit seen by an earlier fetch doesn't mark this one.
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

        /**
         * Returns null on success and the original URL on any failure; onPostExecute uses a
         * non-null URL to retry that same page.
         */
        @Override
        protected Object doInBackground(Object[] params) {
            URL url = (URL) params[0];

            try {
                String response = ApiUtils.fetchResponse(url, getContext());

                // An exact match on this text flags the rate limit. rateLimited is checked before
                // the URL in onPostExecute, so it takes precedence over the retry alert.
                if (response != null && response.equals("X-Ratelimit-Remaining")) {
                    rateLimited = true;
                } else {
                    if (response != null && parsePhotos(response, parsed)) {
                        url = null;
                    }
                }
            } catch (SocketTimeoutException e) {
                Log.e("ERROR timeout", e.getMessage());
            } catch (IOException ignored) {
            }
            return url;
        }

        @Override
        protected void onPostExecute(Object url) {
            super.onPostExecute((URL) url);
            if (getContext() == null) {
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

            if (rateLimited) {
                AppUtils.showRateLimitAlert(getActivity());
            } else if (url != null) {
                final URL callUrl = (URL) url;
                com.e.a.b_2 alert = com.e.a.b_2.a(getActivity());
                alert.a("Error")
                        .b("Connection to the Server Timed out. Try Again!")
                        .c(R.color.alert_default_error_background)
                        .b(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                new CuratedFetchTask().execute(callUrl);
                                com.e.a.b_2.a();
                            }
                        })
                        .d().c().b();
            } else {
                // On success the newly parsed photos reach the adapter through loadMore, which
                // fills an empty adapter with the first ten.
                photos.addAll(parsed);
                loadMore();
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_curated, container, false);
        bottomBar = (BottomBar) getActivity().findViewById(R.id.bottomBar);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.curated_pics_recycler_view);
        adapter = new WallpaperAdapter(this, getContext());
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setAdapter(adapter);
        /*
         * Listeners for the Bottom Bar
         */
        bottomBar.setOnTabReselectListener(new OnTabReselectListener() {
            @Override
            public void onTabReSelected(int tabId) {
                if (tabId == R.id.navigation_curated) {
                    recyclerView.smoothScrollToPosition(0);
                }
            }
        });
        /**
         * OnFling Listener of the RecyclerView
         * Used to hide the bottom bar when the view has been scrolled
         */
        recyclerView.setOnFlingListener(new RecyclerView.OnFlingListener() {
            @Override
            public boolean onFling(int velocityX, int velocityY) {
                // Positive velocity slides the bottom bar down by its own height; any other fling
                // brings it back. Returning false leaves the fling itself to the RecyclerView.
                if (velocityY > 0) {
                    bottomBar.animate().translationY(bottomBar.getHeight()).start();
                } else {
                    bottomBar.animate().translationY(0).start();
                }
                return false;
            }
        });
        // The first page is fetched only with a network; otherwise the retry alert starts it once
        // a connection is found.
        if (AppUtils.isNetworkAvailable(getContext())) {
            fetchPage();
        } else {
            showRetryAlert();
        }

        return rootView;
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
}
