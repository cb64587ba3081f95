package com.evvatec.wolpepper;

import android.app.Application;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.util.HashMap;

/**
 * Holds what the screens share. isPro and adsRemoved stay false (unpaid): no purchase flow is
 * built. accessToken is null until a sign-in has stored one in the preferences.
 */
public class wolpepper extends Application {
    public boolean isPro;
    public boolean adsRemoved;
    public boolean portraitOnly;
    public String apiKey;
    public String accessToken;
    private final HashMap<String, Boolean> likedPhotos = new HashMap<>();

    @Override
    public void onCreate() {
        super.onCreate();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        apiKey = prefs.getString("api_key", "YOUR_UNSPLASH_ACCESS_KEY");
        accessToken = prefs.getString("access_token", null);
        portraitOnly = prefs.getBoolean("portrait_only", false);
    }

    public boolean isLiked(String photoId) {
        Boolean liked = likedPhotos.get(photoId);
        return liked != null && liked;
    }

    public void setLiked(String photoId, boolean liked) {
        likedPhotos.put(photoId, liked);
    }
}
