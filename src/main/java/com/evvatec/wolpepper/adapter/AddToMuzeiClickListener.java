/*
 * Adds a card's wallpaper to the active Muzei list when its button is tapped, or takes it out, and
 * uses the wallpaper's premium flag as the record of membership. When there are no lists yet, it
 * opens a name-input dialog, and CreateNamedListListener creates the first list from the name
 * typed there. Otherwise, for a premium wallpaper it deletes the id and the id's date, author and
 * link entries from shared preferences. For any other wallpaper it calls AppUtils.addToActiveList
 * and acts on the result code. After a change it fades the button in and swaps its icon through
 * MuzeiAddIconCallback or MuzeiRemoveIconCallback.
 */
package com.evvatec.wolpepper.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.support.v4.content.ContextCompat;
import android.view.View;

import com.afollestad.materialdialogs.MaterialDialog;
import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.evvatec.wolpepper.R;
import com.evvatec.wolpepper.adapter.WallpaperAdapter.WallpaperViewHolder;
import com.evvatec.wolpepper.models.Wallpaper;
import com.evvatec.wolpepper.utils.AppUtils;

import java.util.HashSet;
import java.util.Set;

final class AddToMuzeiClickListener implements View.OnClickListener {

    final WallpaperAdapter adapter;

    final Wallpaper wallpaper;

    final WallpaperViewHolder holder;

    /**
     * The formatted date from onBindViewHolder, or an empty string when parsing failed there; it
     * is stored with the wallpaper when the wallpaper joins a list.
     */
    final String createdAt;

    AddToMuzeiClickListener(WallpaperAdapter adapter,
                            Wallpaper wallpaper, String createdAt, WallpaperViewHolder holder) {
        this.adapter = adapter;
        this.wallpaper = wallpaper;
        this.createdAt = createdAt;
        this.holder = holder;
    }

    @Override
    public final void onClick(View v) {
        // This first-list path runs no icon animation, because CreateNamedListListener sets
        // premium and rebinds the whole adapter instead.
        if (!AppUtils.hasMuzeiLists(adapter.context)) {
            new MaterialDialog.Builder(adapter.context)
                    .title(adapter.context.getString(R.string.muzei_create_list_title))
                    .content(adapter.context.getString(R.string.muzei_create_first_list_desc))
                    .widgetColor(ContextCompat.getColor(adapter.context, R.color.alert_default_error_background))
                    .autoDismiss(true)
                    .input(adapter.context.getString(R.string.list_name_hint), null,
                            new CreateNamedListListener(adapter, wallpaper, createdAt))
                    .backgroundColor(ContextCompat.getColor(adapter.context, R.color.cardview_dark_background))
                    .negativeText("Cancel")
                    .onNegative(new DismissDialogCallback(adapter))
                    .show();
        } else if (wallpaper.premium) { // remove from active list
            Context c = adapter.context;
            Wallpaper w = wallpaper;
            String id = w.id;
            // The active list name read here prefixes the names of the date, author and link
            // files, so each list keeps its own files, while all lists share one id file keyed by
            // list name.
            SharedPreferences listNamePrefs = c.getSharedPreferences(
                    c.getString(R.string.muzei_active_list_base_prefs_key), Context.MODE_PRIVATE);
            String listName = listNamePrefs.getString(c.getString(
                    R.string.muzei_active_list_key), "");
            SharedPreferences idPrefs =
                    c.getSharedPreferences(c.getString(R.string.muzei_image_id_base_prefs_key), Context.MODE_PRIVATE);
            SharedPreferences datePrefs =
                    c.getSharedPreferences(listName + c.getString(
                            R.string.muzei_image_date_base_pref_key), Context.MODE_PRIVATE);
            SharedPreferences authorPrefs =
                    c.getSharedPreferences(listName + c.getString(
                            R.string.muzei_image_author_base_prefs_key), Context.MODE_PRIVATE);
            SharedPreferences downloadLinkPrefs =
                    c.getSharedPreferences(listName + c.getString(
                            R.string.muzei_image_download_links), Context.MODE_PRIVATE);
            // A set returned by getStringSet must not be changed in place, so the id is removed
            // from a fresh HashSet copy.
            Set<String> wallpaperIds = idPrefs.getStringSet(listName, null);
            if (wallpaperIds != null && wallpaperIds.contains(id)) {
                wallpaperIds = new HashSet<>(idPrefs.getStringSet(listName, null));
                wallpaperIds.remove(id);
            }
            // commit() writes synchronously, so all four files are updated before the code below
            // runs.
            datePrefs.edit().remove(id).commit();
            authorPrefs.edit().remove(id).commit();
            downloadLinkPrefs.edit().remove(id).commit();
            idPrefs.edit().putStringSet(listName, wallpaperIds).commit();
            com.e.a.b_2.a((Activity) c)
                    .b(c.getString(R.string.muzei_image_removed_from_list))
                    .c(R.color.colorAccent)
                    .b();
            // Clearing premium makes a later rebind show the add icon, since onBindViewHolder
            // picks the icon from this flag.
            w.premium = false;

            // The icon is swapped when the animation starts, so the fade-in reveals the add icon.
            YoYo.with(Techniques.FadeIn)
                    .onStart(new MuzeiAddIconCallback(this))
                    .playOn(holder.addToMuzeiButton);
        } else {
            Context context = adapter.context;
            Wallpaper wallpaper1 = wallpaper;
            boolean doAnimation;
            // Only a result code other than -2 or -1 counts as success, and only success sets
            // premium and animates the button.
            switch (AppUtils.addToActiveList(context,
                    wallpaper1.id, createdAt, wallpaper1.author, wallpaper1.name)) {
                case -2: // max image per list reached
                    com.e.a.b_2.a((Activity) context)
                            .a(context.getString(R.string.maximum_image_in_list_reached_title))
                            .b(context.getString(R.string.maximum_image_in_list_reached_desc))
                            .c(R.color.alert_default_error_background)
                            .a(10000L)
                            .b();
                    doAnimation = false;
                    break;
                case -1: // image already in active list
                    com.e.a.b_2.a((Activity) context)
                            .b(context.getString(R.string.muzei_image_already_exist_in_list_desc))
                            .c(R.color.fab_orange_bright)
                            .a(1500L)
                            .b();
                    doAnimation = false;
                    break;
                default:
                    com.e.a.b_2.a((Activity) context)
                            .b(context.getString(R.string.muzei_image_added_to_active_list))
                            .c(R.color.colorAccent)
                            .b();
                    wallpaper1.premium = true;
                    doAnimation = true;
                    break;
            }

            // A failure leaves the icon as it was; a success swaps in the remove icon as the fade
            // begins.
            if (doAnimation) {
                YoYo.with(Techniques.FadeIn)
                        .onStart(new MuzeiRemoveIconCallback(this))
                        .playOn(holder.addToMuzeiButton);
            }
        }
    }

}
