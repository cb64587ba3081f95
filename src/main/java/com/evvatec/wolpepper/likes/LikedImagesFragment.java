/*
 * Shows a user's liked photos, or the user's own photos when the "endpoint" argument is "photos",
 * as a vertical list filled page by page from the API. A refresh or a scroll to the end calls
 * appendPhotos. It first hands photos already held to the adapter ten at a time, and only when
 * none are held back asks requestPage for the next 30. requestPage starts a LikesLoadTask that
 * fetches and parses the page off the main thread. The task's onPostExecute then adds the result
 * to photos and calls appendPhotos again, or shows a rate-limit or connection-error alert. The
 * fragment and the task share page, loading, totalLikes and rateLimited.
 */
package com.evvatec.wolpepper.likes;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.e.a.b_2;
import com.evvatec.wolpepper.R;
import com.evvatec.wolpepper.adapter.WallpaperAdapter;
import com.evvatec.wolpepper.activities.ProfileMainActivity;
import com.evvatec.wolpepper.models.Wallpaper;
import com.evvatec.wolpepper.interfaces.EndlessScrollable;
import com.evvatec.wolpepper.interfaces.ProfileTabFragment;
import com.evvatec.wolpepper.utils.ApiUtils;
import com.evvatec.wolpepper.utils.AppUtils;
import com.evvatec.wolpepper.wolpepper;

import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class LikedImagesFragment extends Fragment
        implements ProfileTabFragment, EndlessScrollable {

    View rootView;
    private RecyclerView recyclerView;
    private WallpaperAdapter adapter;
    /**
     * Every photo parsed so far, in page order; the adapter is given only a leading part of it,
     * which appendPhotos grows by ten items per call.
     */
    private ArrayList<Wallpaper> photos = new ArrayList<>();
    /**
     * Set in onPreExecute and cleared in onPostExecute; it holds back only the fetch branch of
     * appendPhotos, not the showing of photos already held.
     */
    private boolean loading = false;

    /**
     * One-based number of the next page to request; requestPage advances it as soon as a task
     * starts, so (page - 1) * 30 is the count already asked for.
     */
    private int page = 1;
    private String accessToken, username;
    private boolean rateLimited = false;
    /**
     * Stays -1 until a task copies the count from ProfileMainActivity; -1 lets requestPage run but
     * never makes appendPhotos fetch on the count alone, and 0 stops requestPage and leads to the
     * no-liked-images alert on the likes tab.
     */
    private int totalLikes = -1;
    /** "likes" lists the user's liked photos; "photos" (the photos tab) the user's own. */
    private String endpoint = "likes";

    @Override
    public void onLoadMore() {
        appendPhotos();
    }

    /**
     * Example of the paging: with 20 items shown and 45 held, the adapter gets the first 30. With
     * 25 held, it gets all 25. A new page is fetched, when no task is running, while fewer than
     * totalLikes have been requested, or to show held photos that a layout pass kept back.
     */
    private void appendPhotos() {
        ArrayList<Wallpaper> newPhotos = new ArrayList<>();
        if (adapter.getItemCount() == 0 && photos.size() > 0) {
            if (photos.size() < 10) {
                newPhotos.addAll(photos);
            } else {
                newPhotos.addAll(photos.subList(0, 10));
            }
            adapter.setWallpapers(newPhotos);
            adapter.notifyDataSetChanged();
        } else if (adapter.getItemCount() < photos.size()
                && !recyclerView.isComputingLayout()) {
            int currentSize = adapter.getItemCount();
            if (currentSize + 10 < photos.size()) {
                newPhotos.addAll(photos.subList(0, currentSize + 10));
            } else {
                newPhotos.addAll(photos);
            }
            adapter.setWallpapers(newPhotos);
            adapter.notifyDataSetChanged();
        } else if ((adapter.getItemCount() < photos.size() || (page - 1) * 30 < totalLikes) && !loading) {
            requestPage();
        }
    }

    private void requestPage() {
        // The likes endpoint needs the user's access token; the photos endpoint is called with a
        // null token instead.
        if ((accessToken != null || endpoint.equals("photos")) && totalLikes != 0) {
            URL url = ApiUtils.buildUserPhotosUrl(username, endpoint,
                    String.valueOf(page), "30", endpoint.equals("photos") ? null : accessToken, ((wolpepper) getActivity().getApplication()).apiKey);
            new LikesLoadTask().execute(url);
            Log.e(getActivity().getClass().getSimpleName(), "" + page);
            // The page number moves on before the response arrives; a failed page is retried from
            // the connection-error alert with its saved URL, not by requesting this number again.
            page++;
        }
    }

    /**
     * Fills parsed and returns true for a JSON array body; returns false when the fragment is
     * detached, the body is null or empty, the body is an object with an error key, or any
     * required key is missing, in which case parsed may already hold part of the page.
     */
    private boolean parseResponse(String response, ArrayList<Wallpaper> parsed) {
        if (getActivity() == null) {
            return false;
        }
        try {
            if (response != null && !TextUtils.isEmpty(response)) {
                if (response.substring(0, 1).equals("{")) {
                    JSONObject firstObject = new JSONObject(response);
                    if (firstObject.has("error")) {
                        // this runs on a background thread, toasts have to be shown on the main thread
                        final Context context = getContext();
                        final String message = response;
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(context, message, Toast.LENGTH_LONG).show();
                            }
                        });
                        return false;
                    }
                }

                boolean saver = ((wolpepper) getActivity().getApplication()).portraitOnly;
                double percentSize = getActivity().getSharedPreferences(getString(R.string.preview_quality_base_pref_key),
                        Context.MODE_PRIVATE).getFloat(getString(R.string.preview_quality_percent_pref_key), 45);
                DisplayMetrics metrics = new DisplayMetrics();
                if (getActivity() != null) {
                    getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
                }

                // A body that starts with "{" but has no error key also ends here, as the array
                // parse throws and the method returns false.
                JSONArray photosArray = new JSONArray(response);
                for (int i = 0; i < photosArray.length(); i++) {
                    JSONObject photoObject = photosArray.getJSONObject(i);
                    String id = photoObject.getString("id");
                    String createdAt = photoObject.getString("created_at");
                    String color = photoObject.getString("color");
                    // downloads takes the height and stars the width; they end up in the
                    // wallpaper's downloads and likes fields.
                    int downloads = photoObject.getInt("height");
                    int stars = photoObject.getInt("width");

                    // when the flag is set, only images clearly taller than wide are kept
                    if (saver && downloads < (stars + 500)) {
                        continue;
                    }
                    boolean locallyLiked = photoObject.getBoolean("liked_by_user");
                    if (getActivity() != null) {
                        ((wolpepper) getActivity().getApplication()).setLiked(id, locallyLiked);
                    }
                    JSONObject userObject = photoObject.getJSONObject("user");
                    String username = userObject.getString("name");
                    String nickname = userObject.getString("username");
                    String userId = userObject.getString("id");
                    JSONObject urlsObject = photoObject.getJSONObject("urls");
                    String thumbnail = userObject.getJSONObject("profile_image").getString("medium");
                    String imageUrl = urlsObject.getString("regular");
                    String fullUrl = urlsObject.getString("full");
                    String authorUrl = urlsObject.getString("raw");

                    // Sizes the preview to a share of the screen width: a 1080-pixel screen at the
                    // default 45 percent gives 486.0, so "w=1080" becomes "w=486.0". A URL without
                    // "w=1080" is left as it is.
                    imageUrl = imageUrl.replace("w=1080", "w="
                            + Double.toString((metrics.widthPixels * (percentSize / 100))));
                    JSONObject linksObject = photoObject.getJSONObject("links");
                    String authorLink = linksObject.getString("html");
                    Wallpaper wallpaper = new Wallpaper(id, username, createdAt, thumbnail, imageUrl, authorLink);
                    wallpaper.authorUrl = authorUrl;
                    // The full-size URL goes into name, the username into tags and the color into
                    // ratio.
                    wallpaper.name = fullUrl;
                    wallpaper.tags = nickname;
                    wallpaper.description = userObject.optString("location");
                    wallpaper.ratio = color;
                    wallpaper.downloads = downloads;
                    wallpaper.likes = stars;
                    wallpaper.favorite = locallyLiked;
                    wallpaper.premium = AppUtils.isInActiveList(getContext(), id);
                    parsed.add(wallpaper);
                }
                return true;
            }
        } catch (JSONException ex) {
            return false;
        }
        return false;
    }

    @Override
    public void refresh() {
        // Requests the next page number, not page 1 again; photos already held are kept.
        requestPage();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Without the argument the endpoint stays "likes".
        if (getArguments() != null) endpoint = getArguments().getString("endpoint", endpoint);
        rootView = inflater.inflate(R.layout.fragment_profile_likes, container, false);
        accessToken = ((wolpepper) getActivity().getApplication()).accessToken;
        if (getActivity().getIntent().hasExtra("username")) {
            username = getActivity().getIntent().getStringExtra("username");
        }

        recyclerView = (RecyclerView) rootView.findViewById(R.id.profile_liked_images_list);
        adapter = new WallpaperAdapter(this, getContext());
        RecyclerView.LayoutManager layoutManager =
                new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        ((ProfileMainActivity) getActivity()).registerFragment(this, endpoint.equals("likes") ? "like_frag" : "photos_frag");
        return rootView;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // Covers the tab becoming visible after a task has found the total to be zero;
        // onPostExecute covers a tab that is already visible.
        if (totalLikes == 0 && isVisibleToUser && endpoint.equals("likes")) {
            b_2
                    .a(getActivity())
                    .a(R.string.something_went_wrong_error)
                    .b(R.string.no_liked_images_desc)
                    .b();
        }
        super.setUserVisibleHint(isVisibleToUser);
    }

    @Override
    public void onDestroyView() {
        if (adapter != null && !isRemoving()) {
            adapter.notifyDataSetChanged();
        }
        super.onDestroyView();
    }

    /**
     * Fetches and parses one page in the background. doInBackground returns null on success, on a
     * detached fragment or on a zero total, and the URL after a failed request, a failed parse or
     * a rate limit, so onPostExecute can tell a retryable failure from a result.
     */
    final class LikesLoadTask extends AsyncTask<URL, Integer, URL> {
        // The page is parsed into this list, and joins photos on the UI thread on success.
        final ArrayList<Wallpaper> parsed = new ArrayList<>();

        @Override
        protected URL doInBackground(URL... urls) {
            if (getContext() == null) {
                return null;
            }
            // Read on the background thread from the activity's total for this tab's endpoint.
            totalLikes = endpoint.equals("likes") ? ((ProfileMainActivity) getActivity()).totalLikes : ((ProfileMainActivity) getActivity()).totalPhotos;
            if (totalLikes == 0) {
                return null;
            }

            URL url = urls[0];
            try {
                String jsonResponse = "";
                if (getContext() != null && !getActivity().isFinishing()) {
                    jsonResponse = ApiUtils.fetchResponse(url, getContext());
                }
                // an exhausted rate limit is reported with the header name instead of a body
                if (jsonResponse != null && jsonResponse.equals("X-Ratelimit-Remaining")) {
                    // Execution falls through to return the URL; onPostExecute checks rateLimited
                    // before the URL, so the rate-limit alert is shown instead of the connection
                    // error.
                    rateLimited = true;
                } else if (parseResponse(jsonResponse, parsed)) {
                    return null;
                }
            } catch (IOException | NullPointerException e) {
                // the URL is still returned so the failed request can be retried
            }
            return url;
        }

        @Override
        protected void onPostExecute(final URL url) {
            super.onPostExecute(url);
            if (getActivity() != null) {
                // Cleared before appendPhotos runs below, so its fetch branch can start the next
                // page.
                loading = false;
                if (totalLikes == 0 && getUserVisibleHint() && endpoint.equals("likes")) {
                    b_2
                            .a(getActivity())
                            .a(getString(R.string.something_went_wrong_error))
                            .b(getString(R.string.no_liked_images_desc))
                            .b();
                }
                if (rateLimited) {
                    AppUtils.showRateLimitAlert(getActivity());
                } else if (url != null) {
                    b_2
                            .a(getActivity())
                            .a(getString(R.string.connection_error))
                            .b(getString(R.string.connection_error_description))
                            .c(R.color.alert_default_error_background)
                            .b(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // Runs the same page's URL again; page has already moved past
                                    // it and is not advanced again.
                                    new LikesLoadTask().execute(url);
                                    b_2.a();
                                }
                            })
                            .d()
                            .c()
                            .b();
                } else {
                    // Also reached with an empty list when the task returned null without parsing,
                    // after a zero total or a detached fragment; appendPhotos then has nothing new
                    // to show.
                    photos.addAll(parsed);
                    appendPhotos();
                }
            }
        }

        @Override
        protected void onPreExecute() {
            if (getActivity() == null) {
                // A cancelled task gets onCancelled instead of onPostExecute, as AsyncTask does
                // for any cancelled task.
                cancel(true);
            }
            rateLimited = false;
            loading = true;
            super.onPreExecute();
        }
    }
}
