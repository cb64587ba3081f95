package com.evvatec.wolpepper.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.text.TextUtils;
import android.widget.TextView;

import com.evvatec.wolpepper.R;
import com.evvatec.wolpepper.models.Wallpaper;
import com.evvatec.wolpepper.models.WallpaperGroup;
import com.evvatec.wolpepper.wolpepper;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * Shared helpers: network and sign-in checks, the common alerts, the Muzei lists and the storage
 * choice. Muzei lists keep their ids in the file muzei_image_id_base_prefs_key under the list
 * name, and each id's date, author and link in files named list name + base key.
 */
@SuppressLint("ApplySharedPref")
public final class AppUtils {

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static boolean isUserSignedIn(Context context) {
        return ((wolpepper) context.getApplicationContext()).accessToken != null;
    }

    private static void alert(Activity activity, int title, String text, int color) {
        com.e.a.b_2.a(activity).a(title).b(text).c(color).b();
    }

    public static void showRateLimitAlert(Activity activity) {
        alert(activity, R.string.rate_limit_title, activity.getString(R.string.rate_limit_desc),
                R.color.alert_default_error_background);
    }

    public static void showDownloadStartedAlert(Activity activity, Wallpaper wallpaper) {
        alert(activity, R.string.download_start_title,
                activity.getString(R.string.download_started_desc, wallpaper.author), R.color.colorAccent);
    }

    public static void showDownloadInProgressAlert(Activity activity, Wallpaper wallpaper) {
        alert(activity, R.string.already_downloading_title,
                activity.getString(R.string.download_in_progress_desc, wallpaper.author), R.color.fab_orange_bright);
    }

    public static void showAlreadyDownloadedAlert(Activity activity, Wallpaper wallpaper) {
        alert(activity, R.string.already_downloaded_title,
                activity.getString(R.string.already_downloaded_desc, wallpaper.author), R.color.fab_orange_bright);
    }

    private static SharedPreferences listIds(Context context) {
        return context.getSharedPreferences(context.getString(R.string.muzei_image_id_base_prefs_key), Context.MODE_PRIVATE);
    }

    private static SharedPreferences listFile(Context context, String listName, int baseKey) {
        return context.getSharedPreferences(listName + context.getString(baseKey), Context.MODE_PRIVATE);
    }

    private static SharedPreferences activeList(Context context) {
        return context.getSharedPreferences(context.getString(R.string.muzei_active_list_base_prefs_key), Context.MODE_PRIVATE);
    }

    public static boolean hasMuzeiLists(Context context) {
        return !listIds(context).getAll().isEmpty();
    }

    public static ArrayList<String> getMuzeiListNames(Context context) {
        ArrayList<String> names = new ArrayList<>(listIds(context).getAll().keySet());
        Collections.sort(names);
        return names;
    }

    public static String getActiveListName(Context context) {
        return activeList(context).getString(context.getString(R.string.muzei_active_list_key), "");
    }

    /**
     * Returns -4 when the name is taken, -3 when the list limit is reached, else 0 once the empty
     * list exists; makeActive also makes it the active list. The photo is added by the caller.
     */
    public static int createMuzeiList(Context context, String listName, String id, String createdAt,
                                      String author, String link, boolean makeActive) {
        SharedPreferences ids = listIds(context);
        if (ids.contains(listName)) return -4;
        if (ids.getAll().size() >= Integer.parseInt(context.getString(R.string.maximum_allowed_lists))) return -3;
        ids.edit().putStringSet(listName, new HashSet<String>()).commit();
        if (makeActive) {
            activeList(context).edit().putString(context.getString(R.string.muzei_active_list_key), listName).commit();
        }
        return 0;
    }

    /** Returns -2 when the active list is full (non-pro users), -1 when the id is in it, else 0. */
    public static int addToActiveList(Context context, String id, String createdAt, String author, String link) {
        String listName = getActiveListName(context);
        SharedPreferences ids = listIds(context);
        Set<String> stored = ids.getStringSet(listName, null);
        if (!((wolpepper) context.getApplicationContext()).isPro && stored != null
                && stored.size() >= Integer.parseInt(context.getString(R.string.maximum_allowed_image_per_list))) {
            return -2;
        }
        if (stored != null && stored.contains(id)) return -1;
        Set<String> newIds = stored == null ? new HashSet<String>() : new HashSet<>(stored);
        newIds.add(id);
        listFile(context, listName, R.string.muzei_image_date_base_pref_key).edit().putString(id, createdAt).commit();
        listFile(context, listName, R.string.muzei_image_author_base_prefs_key).edit().putString(id, author).commit();
        listFile(context, listName, R.string.muzei_image_download_links).edit().putString(id, link).commit();
        ids.edit().putStringSet(listName, newIds).commit();
        return 0;
    }

    public static boolean isInActiveList(Context context, String id) {
        Set<String> stored = listIds(context).getStringSet(getActiveListName(context), null);
        return stored != null && stored.contains(id);
    }

    /** The list's photos (id, author, date in imageUrl, link in name), or null without that list. */
    public static WallpaperGroup getMuzeiList(Context context, String listName) {
        Set<String> stored = listIds(context).getStringSet(listName, null);
        if (stored == null) return null;
        SharedPreferences dates = listFile(context, listName, R.string.muzei_image_date_base_pref_key);
        SharedPreferences authors = listFile(context, listName, R.string.muzei_image_author_base_prefs_key);
        SharedPreferences links = listFile(context, listName, R.string.muzei_image_download_links);
        WallpaperGroup group = new WallpaperGroup();
        group.name = listName;
        group.wallpapers = new ArrayList<>();
        ArrayList<String> ids = new ArrayList<>(stored);
        Collections.sort(ids);
        for (String id : ids) {
            Wallpaper wallpaper = new Wallpaper(id, authors.getString(id, null), dates.getString(id, null), null, null, null);
            wallpaper.name = links.getString(id, null);
            group.wallpapers.add(wallpaper);
        }
        return group;
    }

    public static void deleteMuzeiList(Context context, String listName) {
        listIds(context).edit().remove(listName).commit();
        listFile(context, listName, R.string.muzei_image_date_base_pref_key).edit().clear().commit();
        listFile(context, listName, R.string.muzei_image_author_base_prefs_key).edit().clear().commit();
        listFile(context, listName, R.string.muzei_image_download_links).edit().clear().commit();
        if (listName.equals(getActiveListName(context))) activeList(context).edit().clear().commit();
    }

    public static boolean isDefaultStorageSelected(Context context) {
        return context.getSharedPreferences(context.getString(R.string.storage_preference_base_key), Context.MODE_PRIVATE)
                .getBoolean(context.getString(R.string.storage_type_pref_key), true);
    }

    /** The last external files folder, as the storage settings screen offers it. */
    public static String getCustomStoragePath(Context context) {
        File[] storages = context.getExternalFilesDirs("/WolPeppers");
        File chosen = storages.length > 1 && storages[storages.length - 1] != null ? storages[storages.length - 1] : storages[0];
        return chosen.getAbsolutePath();
    }

    public static Uri getDownloadDirUri(Context context) {
        return Uri.fromFile(new File(isDefaultStorageSelected(context) ? StoragePaths.ROOT_DIR : getCustomStoragePath(context)));
    }

    /** Opens the crop screen with the photo's downloaded file. */
    public static void setWallpaper(Context context, Wallpaper wallpaper) {
        DownloadUtils.setWallpaper(context, DownloadUtils.getFilePath(context, wallpaper.id), false);
    }

    /** Asks the photo's running download to open the crop screen once it finishes. */
    public static void setWallpaperAfterDownload(Context context, Wallpaper wallpaper) {
        long downloadId = DownloadUtils.getRunningDownloadId(wallpaper.id);
        if (downloadId != -1) {
            context.getSharedPreferences(String.valueOf(downloadId), Context.MODE_PRIVATE)
                    .edit().putBoolean("is_set_wallpaper", true).commit();
        }
    }

    public static void setTextSafe(TextView view, String text) {
        if (view != null) view.setText(text == null || text.equals("null") ? "" : text);
    }

    public static boolean isTextEmpty(TextView view) {
        return view == null || TextUtils.isEmpty(view.getText());
    }
}
