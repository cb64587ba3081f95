/*
 * Shows a user's profile screen: name, bio, location and two images come from the launching
 * intent's extras and appear at once, then a background task fetches the full profile by username
 * and API key. The task parses counts and links into the activity's fields on the worker thread,
 * and onPostExecute reads them on the UI thread to animate the counters, load sharper images and
 * enable the profile link. Tab fragments register through registerFragment and are refreshed once
 * the profile has loaded, whether they register before or after. A failed fetch shows either a
 * rate-limit alert or a retry dialog that starts a fresh task.
 */
package com.evvatec.wolpepper.activities;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.evvatec.wolpepper.R;
import com.evvatec.wolpepper.adapter.ProfilePagerAdapter;
import com.evvatec.wolpepper.interfaces.ProfileTabFragment;
import com.evvatec.wolpepper.utils.ApiUtils;
import com.evvatec.wolpepper.utils.AppUtils;
import com.evvatec.wolpepper.wolpepper;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.IOException;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class ProfileMainActivity extends AppCompatActivity {

    private String apiKey;
    private String username;
    private CircleImageView profileImageView;
    private String profileImageUrl;
    private String regularImageUrl;
    private ImageView headerImageView;
    private String location;
    private String bio;
    private LinearLayout profileLinkView;

    /**
     * Counter views start at "0" and are animated up to the parsed values after a successful
     * fetch.
     */
    TextView followersCountTv;
    TextView followingCountTv;
    TextView totalPhotosTv;
    private String fullName;
    private TextView nameTv;
    private TextView locationTv;
    private TextView bioTv;
    /**
     * These totals are -1 until parseProfile succeeds, and only parseProfile assigns them. They
     * are public, so code outside the activity can read them.
     */
    public int totalLikes = -1;
    public int totalPhotos = -1;
    public int totalCollections = -1;
    /**
     * These stay 0 until parseProfile succeeds. They are the end values of the counter animations.
     */
    private int followersCount = 0;
    private int followingCount = 0;
    /**
     * Set on the worker thread when the response is the rate-limit marker, and read in
     * onPostExecute. No shown code resets it.
     */
    private boolean rateLimited = false;
    /** Set once the profile's answer has been shown; the tabs need its totals. */
    private boolean profileLoaded = false;
    /**
     * Taken from the response's links.html, so it is null until a fetch succeeds.
     */
    String profileHtmlLink;

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile_main);

        ViewPager viewPager;
        TabLayout tabLayout;
        // Without a "username" extra, all six fields stay null.
        if(getIntent().hasExtra("username")){
            username = getIntent().getStringExtra("username");
            profileImageUrl = getIntent().getStringExtra("profile_image");
            fullName = getIntent().getStringExtra("name");
            location = getIntent().getStringExtra("location");
            bio = getIntent().getStringExtra("bio");
            regularImageUrl = getIntent().getStringExtra("regular");
        }

        // The API key is stored on the application object and is needed to build the profile URL.
        apiKey = ((wolpepper) getApplication()).apiKey;
        followersCountTv = (TextView) findViewById(R.id.followers_count_tv);
        followingCountTv = (TextView) findViewById(R.id.following_count_tv);
        totalPhotosTv = (TextView) findViewById(R.id.total_photos_tv);
        nameTv = (TextView) findViewById(R.id.name_of_user_tv);
        locationTv = (TextView) findViewById(R.id.location_tv);
        bioTv = (TextView) findViewById(R.id.user_bio_tv);
        profileImageView = (CircleImageView) findViewById(R.id.profile_image_iv);
        headerImageView = (ImageView) findViewById(R.id.user_photos_header_iv);
        profileLinkView = (LinearLayout) findViewById(R.id.profile_link_view);

        profileImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);

        // Counters show "0" until the fetch finishes, so the later animation visibly climbs from
        // zero.
        AppUtils.setTextSafe(followersCountTv, "0");
        AppUtils.setTextSafe(followingCountTv, "0");
        AppUtils.setTextSafe(totalPhotosTv, "0");
        AppUtils.setTextSafe(nameTv, fullName.toUpperCase());
        AppUtils.setTextSafe(bioTv, bio);

        // INVISIBLE rather than GONE keeps the bio's space in the layout.
        if (AppUtils.isTextEmpty(bioTv)) {
            bioTv.setVisibility(View.INVISIBLE);
        }

        // The literal text "null", which a null value turned into a string can produce, is also
        // treated as an unknown location.
        if (location == null || location.equals("null") || TextUtils.isEmpty(location)) {
            locationTv.setText(getString(R.string.unknown_value));
        } else {
            locationTv.setText(location);
        }

        // The intent's images display straight away and are replaced once the fetch succeeds.
        Glide.with(this)
                .load(regularImageUrl)
                .into(headerImageView);

        Glide.with(this)
                .load(profileImageUrl)
                .into(profileImageView);

        // The task starts before the pager exists, so tab fragments may register either before or
        // after it completes.
        new ProfileLoadTask().execute();

        viewPager = (ViewPager) findViewById(R.id.viewpager);
        viewPager.setAdapter(new ProfilePagerAdapter(getSupportFragmentManager()));
        // Keeps up to three pages on each side of the current one alive, so their fragments are
        // not destroyed and re-registered while the user swipes.
        viewPager.setOffscreenPageLimit(3);
        tabLayout = (TabLayout) findViewById(R.id.sliding_tabs);
        tabLayout.setupWithViewPager(viewPager);

        View view = getWindow().getDecorView();
        // Content is laid out under the status bar. Only API 21 and newer can make the status bar
        // transparent, hence the version check.
        view.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(Color.TRANSPARENT);
        }


    }

    /**
     * The result is null on success, or the URL that failed otherwise. Shared state is passed
     * through the activity's fields rather than the result.
     */
    final class ProfileLoadTask extends AsyncTask<Void, Void, URL> {

        private ProfileLoadTask() {
        }

        // Returns null when the profile was loaded, otherwise the URL that failed
        private URL fetchProfile() {
            URL url = ApiUtils.buildProfileUrl(username, apiKey);
            String jsonString = null;

            try {
                jsonString = ApiUtils.fetchResponse(url, ProfileMainActivity.this);
            } catch (IOException e) {
                e.printStackTrace();
                return url;
            }

            // The rate-limit marker is checked before the null check, so it takes its own path and
            // sets the flag that onPostExecute tests first.
            if (jsonString != null && jsonString.equals("X-Ratelimit-Remaining")) {
                rateLimited = true;
                return url;
            } else if (jsonString == null) {
                Log.e("TAG", "JSON IS NULL");
                return url;
            } else {
                // A response that arrives but does not parse counts as a failure and leads to the
                // retry dialog.
                if (parseProfile(jsonString)) {
                    return null;
                } else {
                    return url;
                }
            }
        }

        @Override
        protected final URL doInBackground(Void... params) {
            return fetchProfile();
        }

        @Override
        protected final void onPostExecute(URL result) {
            super.onPostExecute(result);

            // Skips all UI work if the activity is closing while the fetch was running.
            if (!isFinishing()) {
                if (rateLimited) {
                    AppUtils.showRateLimitAlert(ProfileMainActivity.this);
                } else if (result != null) {
                    // Retrying creates a new ProfileLoadTask because an AsyncTask instance can
                    // execute only once.
                    final com.e.a.b_2 alertDialog = com.e.a.b_2.a(ProfileMainActivity.this);
                    alertDialog.a(R.string.connection_error).b(R.string.connection_error_description)
                            .c(R.color.alert_default_error_background)
                            .b(new View.OnClickListener() {
                                @Override
                                public final void onClick(View v) {
                                    new ProfileLoadTask().execute();
                                    alertDialog.a();
                                }
                            })
                            .d()
                            .c()
                            .b();
                } else {
                    // The extra isDestroyed check also covers an activity that has already been
                    // torn down, where Glide loads and animators would touch dead views.
                    if (isFinishing() || isDestroyed()) {
                        return;
                    }

                    // Each counter runs from 0 to its parsed value over 1500 ms. For example,
                    // followersCount 300 makes the text climb 0, 1, …, 300.
                    ValueAnimator valueAnimator = ValueAnimator.ofInt(0, followersCount);
                    valueAnimator.setDuration(1500);
                    valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                        @Override
                        public void onAnimationUpdate(ValueAnimator animation) {
                            followersCountTv.setText(animation.getAnimatedValue().toString());
                        }
                    });
                    valueAnimator.start();

                    valueAnimator = ValueAnimator.ofInt(0, followingCount);
                    valueAnimator.setDuration(1500);
                    valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                        @Override
                        public void onAnimationUpdate(ValueAnimator animation) {
                            followingCountTv.setText(animation.getAnimatedValue().toString());
                        }
                    });
                    valueAnimator.start();

                    valueAnimator = ValueAnimator.ofInt(0, totalPhotos);
                    valueAnimator.setDuration(1500);
                    valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                        @Override
                        public void onAnimationUpdate(ValueAnimator animation) {
                            totalPhotosTv.setText(animation.getAnimatedValue().toString());
                        }
                    });
                    valueAnimator.start();

                    // The image already shown is used as the placeholder, so the cross-fade goes
                    // from the intent's image to the "custom" URL parsed from the response.
                    Drawable profileDrawable = profileImageView.getDrawable();


                    Glide.with(ProfileMainActivity.this)
                            .load(profileImageUrl)
                            .placeholder(profileDrawable)
                            .centerCrop()
                            .crossFade(2000)
                            .into(profileImageView);

                    // A "full" extra swaps the header for that image, keeping the current one as a
                    // placeholder and skipping the animation.
                    if (getIntent().hasExtra("full")) {
                        Drawable backgroundDrawable = headerImageView.getDrawable();
                        Glide.with(ProfileMainActivity.this)
                                .load(getIntent().getStringExtra("full"))
                                .placeholder(backgroundDrawable)
                                .dontAnimate()
                                .into(headerImageView);
                    }


                    // The tabs are refreshed only after the totals have been parsed. A tab that
                    // registers later refreshes in registerFragment.
                    profileLoaded = true;
                    if (photosFragment != null) photosFragment.refresh();
                    if (likeFragment != null) likeFragment.refresh();
                    if (collectionFragment != null) collectionFragment.refresh();

                    // The click listener is attached only here because profileHtmlLink is null
                    // until a parse succeeds.
                    profileLinkView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            startActivity(new Intent(Intent.ACTION_VIEW, ApiUtils.parseUri(ProfileMainActivity.this, profileHtmlLink)));
                        }
                    });

                }
            }

        }
    }

    /**
     * Runs on the worker thread. It returns true only when all seven fields are read. A JSON error
     * object is shown raw in a toast, and a missing key or non-JSON text throws JSONException;
     * both return false. Fields are assigned in order, so a failure partway leaves the earlier
     * ones updated.
     */
    private boolean parseProfile(String result) {
        try {
            // The startsWith check avoids building a JSONObject from text that is not an object.
            // Such text falls through to the else branch, whose constructor throws and leads to
            // false.
            if (result.startsWith("{") && new JSONObject(result).has("error")) {
                final String errorMsg = result;
                // Called from the background task, so the toast is posted to the UI thread
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(ProfileMainActivity.this, errorMsg, Toast.LENGTH_LONG).show();
                    }
                });

            } else {
                JSONObject jresult = new JSONObject(result);


                followingCount = jresult.getInt("following_count");
                followersCount = jresult.getInt("followers_count");
                totalLikes = jresult.getInt("total_likes");
                totalPhotos = jresult.getInt("total_photos");
                totalCollections = jresult.getInt("total_collections");
                profileImageUrl = jresult.getJSONObject("profile_image").getString("custom");
                profileHtmlLink = jresult.getJSONObject("links").getString("html");
                return true;

            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return false;
    }
    /**
     * The tag selects which slot stores the fragment, and a repeated tag replaces the earlier one.
     * An unknown tag stores nothing, but the fragment is still refreshed if the profile has
     * already loaded.
     */
    public final void registerFragment(ProfileTabFragment fragment, String tag){
        switch(tag){
            case "like_frag":
                likeFragment = fragment;
                break;

            case "photos_frag":
                photosFragment = fragment;
                break;

            case "collection_frag":
                collectionFragment = fragment;
                break;
        }
        // Covers tabs that register after onPostExecute has already set profileLoaded and
        // refreshed the earlier ones.
        if (profileLoaded) fragment.refresh();
    }

    /**
     * These are null until their tab registers, and onPostExecute refreshes only the non-null
     * ones.
     */
    private ProfileTabFragment likeFragment;
    private ProfileTabFragment collectionFragment;
    private ProfileTabFragment photosFragment;

}
