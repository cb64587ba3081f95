/*
 * Feeds a RecyclerView of wallpaper cards and ad rows from the list passed to setWallpapers. For
 * each card it binds the image, author, date, background colour, like state and Muzei state, and
 * attaches this package's listener classes to the buttons. Those listeners reach back into the
 * package-visible context, prefs and wallpapers fields. LikeTask sends likes off the main thread
 * and rebinds all rows when it finishes. Users who are not pro get an ad row type at every eighth
 * position, binding the last row asks the EndlessScrollable for more items, and addToList is the
 * shared way to store a wallpaper in a named list.
 */
package com.evvatec.wolpepper.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.evvatec.wolpepper.R;
import com.evvatec.wolpepper.interfaces.EndlessScrollable;
import com.evvatec.wolpepper.models.Wallpaper;
import com.evvatec.wolpepper.utils.ApiUtils;
import com.evvatec.wolpepper.utils.AppUtils;
import com.evvatec.wolpepper.wolpepper;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import jp.wasabeef.blurry.Blurry;

import java.io.IOException;
import java.net.URL;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.ListIterator;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lint is silenced for SimpleDateFormat without a locale and for commit() instead of apply();
 * every preference write in this class blocks until it reaches disk.
 */
@SuppressLint({"SimpleDateFormat", "ApplySharedPref"})
public final class WallpaperAdapter extends RecyclerView.Adapter {
    // The context must be an Activity whose application is wolpepper, because binding, liking and
    // addToList cast it that way.
    Context context;
    SharedPreferences prefs;
    // The list is the caller's own object, shared by reference through setWallpapers; it is null
    // until set and again after clearWallpapers, and while null getItemCount returns 0.
    ArrayList<Wallpaper> wallpapers;
    private EndlessScrollable listener;
    private boolean showAds;
    private boolean adsShown = false;
    // -50 is the view type of ad rows; onCreateViewHolder compares against the same number parsed
    // from the string "-50".
    private final int adViewType = -50;
    private int lastPosition = 0;
    // Built and started only on a bind of position 0 while the firstTime flag is unset.
    private com.c.a.c_2 tapSequence;

    public WallpaperAdapter(EndlessScrollable listener, Context context) {
        this.context = context;
        this.listener = listener;
        // The default preferences hold the firstTime and firstTimeInternalMuzeiControlView flags,
        // read by this adapter and by BlurToggleClickListener.
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
    }

    public WallpaperAdapter(EndlessScrollable listener, Context context, boolean showAds) {
        this.context = context;
        this.listener = listener;
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
        this.showAds = showAds;
        adsShown = true;
    }

    // adds the wallpaper to the named list and reports the result; true if it was added
    static boolean addToList(Context context, String listName, Wallpaper wallpaper, String createdAt) {
        String id = wallpaper.id;
        String author = wallpaper.author;
        // The wallpaper's name field is stored as the download link.
        String downloadLink = wallpaper.name;
        // One id file serves all lists and maps each list name to its set of ids. The date, author
        // and link files are separate for each list, named by the list name plus a base key, and
        // each maps an id to its value. For example, adding id X to list L writes X into the set
        // stored under L, and writes X's date into the file named L plus the date key.
        SharedPreferences idPrefs = context.getSharedPreferences(
                context.getString(R.string.muzei_image_id_base_prefs_key), Context.MODE_PRIVATE);
        SharedPreferences datePrefs = context.getSharedPreferences(listName
                + context.getString(R.string.muzei_image_date_base_pref_key), Context.MODE_PRIVATE);
        SharedPreferences authorPrefs = context.getSharedPreferences(listName
                + context.getString(R.string.muzei_image_author_base_prefs_key), Context.MODE_PRIVATE);
        SharedPreferences downloadLinkPrefs = context.getSharedPreferences(listName
                + context.getString(R.string.muzei_image_download_links), Context.MODE_PRIVATE);
        Set<String> wallpaperIds = idPrefs.getStringSet(listName, null);
        int result;
        // The size limit applies only to users who are not pro, and it is checked before the
        // duplicate test, so a full list reports -2 even for an id it already holds. The limit is
        // a string resource parsed as an int, and a list with no id set yet never counts as full.
        if (!((wolpepper) ((Activity) context).getApplication()).isPro && wallpaperIds != null
                && wallpaperIds.size() >= Integer.parseInt(context.getString(R.string.maximum_allowed_image_per_list))) {
            result = -2; // max image per list reached
        } else if (wallpaperIds != null && wallpaperIds.contains(id)) {
            result = -1; // image already in list
        } else {
            Set<String> newIds;
            if (wallpaperIds == null) {
                newIds = new HashSet<>();
            } else {
                // A copy is needed because a set from getStringSet must not be modified in place.
                newIds = new HashSet<>(idPrefs.getStringSet(listName, null));
            }
            newIds.add(id);
            // The value files are written before the id set, each with a blocking commit.
            datePrefs.edit().putString(id, createdAt).commit();
            authorPrefs.edit().putString(id, author).commit();
            downloadLinkPrefs.edit().putString(id, downloadLink).commit();
            idPrefs.edit().putStringSet(listName, newIds).commit();
            // -5 only marks success for the switch below; the -2 and -1 cases show the same
            // messages that AddToMuzeiClickListener shows for addToActiveList.
            result = -5;
        }
        boolean added;
        switch (result) {
            case -2:
                com.e.a.b_2.a((Activity) context)
                        .a(context.getString(R.string.maximum_image_in_list_reached_title))
                        .b(context.getString(R.string.maximum_image_in_list_reached_desc))
                        .c(R.color.alert_default_error_background)
                        .a(10000L)
                        .b();
                added = false;
                break;
            case -1:
                com.e.a.b_2.a((Activity) context)
                        .b(context.getString(R.string.muzei_image_already_exist_in_list_desc))
                        .c(R.color.fab_orange_bright)
                        .a(1500L)
                        .b();
                added = false;
                break;
            default:
                com.e.a.b_2.a((Activity) context)
                        .b(context.getString(R.string.muzei_image_added_to_selected_list))
                        .c(R.color.colorAccent)
                        .b();
                // premium is set on every successful add, whichever list received the wallpaper.
                wallpaper.premium = true;
                added = true;
                break;
        }
        return added;
    }

    @Override
    public final int getItemCount() {
        // Zero when no list is set, so a cleared adapter shows no rows.
        return wallpapers != null ? wallpapers.size() : 0;
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;
        // Ad rows use the byte-tagged constructor, which also loads an ad into the row's AdView.
        if (viewType == Integer.parseInt("-50")) {
            View v = LayoutInflater.from(context).inflate(R.layout.wallpapers_row_ads, parent, false);
            holder = new WallpaperViewHolder(v, (byte) 0);
        } else {
            View v = LayoutInflater.from(context).inflate(R.layout.wallpapers_row, parent, false);
            holder = new WallpaperViewHolder(v);
        }
        return holder;
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder viewholder, final int pos) {
        // Every row, ad rows included, is bound as a wallpaper card from wallpapers.get(pos), so
        // the ad layout needs the card views as well.
        final WallpaperViewHolder holder = (WallpaperViewHolder) viewholder;
        Wallpaper wallpaper = wallpapers.get(pos);
        int holderPosition = holder.getAdapterPosition();

        // firstTime is set after the first bind of any row, even a row other than position 0, so
        // the tour runs only if the first row bound is at position 0.
        if (!prefs.getBoolean("firstTime", false)) {
            if (holderPosition == 0) { // show tap targets for first launch on image cards
                com.c.a.b_2 orientationTarget = com.c.a.b_2.a(holder.orientationIcon,
                        context.getString(R.string.orientation_image_tap_target_title),
                        context.getString(R.string.orientation_image_tap_target_desc));
                orientationTarget.h = R.color.colorPrimary;
                orientationTarget.c = 0.96F;
                orientationTarget.i = R.color.white;
                orientationTarget.t = 22;
                orientationTarget.k = R.color.white;
                orientationTarget.u = 18;
                orientationTarget.l = R.color.colorIconTint;
                com.c.a.b_2 styledOrientationTarget = orientationTarget.a().a(Typeface.SANS_SERIF);
                styledOrientationTarget.j = R.color.colorPrimary;
                styledOrientationTarget.w = true;
                styledOrientationTarget.x = false;
                styledOrientationTarget.y = true;
                styledOrientationTarget.z = false;
                styledOrientationTarget.d = 60;
                com.c.a.b_2 infoTarget = com.c.a.b_2.a(holder.hideRevealButton,
                        context.getString(R.string.info_button_tap_target_title),
                        context.getString(R.string.info_button_tap_target_desc));
                infoTarget.h = R.color.colorPrimary;
                infoTarget.c = 0.96F;
                infoTarget.i = R.color.white;
                infoTarget.t = 22;
                infoTarget.k = R.color.white;
                infoTarget.u = 18;
                infoTarget.l = R.color.colorIconTint;
                com.c.a.b_2 styledInfoTarget = infoTarget.a().a(Typeface.SANS_SERIF);
                styledInfoTarget.j = R.color.colorPrimary;
                styledInfoTarget.w = true;
                styledInfoTarget.x = false;
                styledInfoTarget.y = true;
                styledInfoTarget.z = false;
                styledInfoTarget.d = 60;
                // The targets are passed in order, orientation icon first and then the reveal
                // button, and the sequence is kept in tapSequence.
                tapSequence = new com.c.a.c_2((Activity) context)
                        .a(new com.c.a.b_2[]{styledOrientationTarget, styledInfoTarget});
                tapSequence.a = new TapSequenceListener(this);
                tapSequence.a();
            }
            prefs.edit().putBoolean("firstTime", true).commit();
        }

        // Here ratio holds a colour string; a value that cannot be parsed falls back to #FAFAFA,
        // while a null or empty value leaves whatever background the recycled card already had.
        if (wallpaper.ratio != null && !TextUtils.isEmpty(wallpaper.ratio)) {
            try {
                holder.cardView.setCardBackgroundColor(Color.parseColor(wallpaper.ratio));
            } catch (IllegalArgumentException ignored) {
                holder.cardView.setCardBackgroundColor(Color.parseColor("#FAFAFA"));
            }
        }

        // A recycled holder may still carry the blur and open overlay of an earlier card, so both
        // are reset before binding.
        Blurry.delete(holder.blurView);
        holder.hiddenLayout.setVisibility(View.GONE);
        holder.hideRevealButton.setOnClickListener(new BlurToggleClickListener(this, holder));

        holder.authorName.setText(wallpaper.author);

        Glide.with(context).load(wallpaper.thumbnailUrl).into(holder.wallpaperImage);
        // The liked state is read from the application object, the same source LikeClickListener
        // checks.
        if (((wolpepper) ((Activity) context).getApplication()).isLiked(wallpaper.id)) {
            holder.likeButton.setImageResource(R.drawable.ic_favorite_white_24dp);
        } else {
            holder.likeButton.setImageResource(R.drawable.ic_favorite_border_white_24dp);
        }

        // The portrait icon is shown when downloads exceed likes by more than 500, otherwise the
        // landscape icon; for example, 1200 downloads and 600 likes gives 1200 > 1100, so
        // portrait.
        if (wallpaper.downloads > (wallpaper.likes + 500)) {
            holder.orientationIcon.setImageResource(R.drawable.ic_stay_current_portrait_black_24dp);
        } else {
            holder.orientationIcon.setImageResource(R.drawable.ic_stay_current_landscape_black_24dp);
        }

        // Here imageUrl holds the creation timestamp, and parse(String) need not consume the whole
        // text, so anything after the seconds is ignored. On failure date stays empty and the date
        // view keeps its recycled text; that empty string is then what the Muzei listeners and the
        // detail screen receive.
        DateFormat inputFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
        inputFormat.setLenient(false);
        DateFormat outputFormat = new SimpleDateFormat("d MMMM, yyyy");
        outputFormat.setLenient(false);
        String date = "";
        try {
            date = outputFormat.format(inputFormat.parse(wallpaper.imageUrl));
            holder.dateText.setText(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        // The bind-time position is what LikeTask later uses to find the wallpaper to update.
        holder.likeButton.setOnClickListener(new LikeClickListener(this, holder, pos));

        holder.downloadButton.setOnClickListener(new DownloadClickListener(this, wallpaper));

        // The long press, which picks a list, is attached only when AppUtils.hasMuzeiLists returns
        // true.
        if (AppUtils.hasMuzeiLists(context)) {
            holder.addToMuzeiButton.setOnLongClickListener(new AddToListLongClickListener(this, wallpaper, date, holder));
        }
        // premium decides the icon, so every listener that changes list membership sets it to keep
        // rebinds consistent.
        if (wallpaper.premium) {
            holder.addToMuzeiButton.setImageResource(R.drawable.ic_action_remove_from_muzei);
        } else {
            holder.addToMuzeiButton.setImageResource(R.drawable.ic_action_add_to_muzei);
        }

        holder.addToMuzeiButton.setOnClickListener(new AddToMuzeiClickListener(this, wallpaper, date, holder));

        holder.wallpaperImage.setOnClickListener(new OpenDetailClickListener(this, wallpaper, date));

        // Binding the last row calls onLoadMore, and it is called again each time that row is
        // rebound.
        if (pos == getItemCount() - 1) { // last element on list, invoke scroll trigger
            listener.onLoadMore();
        }
    }

    // Stores the caller's list itself; the loop only logs each id at error level and changes
    // nothing. It does not notify observers, so the caller must trigger a refresh, and passing
    // null throws at listIterator.
    public final void setWallpapers(ArrayList<Wallpaper> wallpapers) {
        this.wallpapers = wallpapers;
        ListIterator<Wallpaper> it = wallpapers.listIterator();
        int i = 0;
        while (it.hasNext()) {
            it.next();
            Log.e("SIZE", wallpapers.size() + " " + this.wallpapers.size() + "\n" + wallpapers.get(i).id);
            i++;
        }
    }

    // This does not notify observers either; getItemCount returns 0 once a refresh happens.
    public final void clearWallpapers() {
        this.wallpapers = null;
    }

    @Override
    public final int getItemViewType(int position) {
        // Pro users never get ad rows; other users get type -50 at positions 8, 16, 24 and so on,
        // skipping 0, since for example 16 % 8 == 0. The ad row is still bound to the wallpaper at
        // that index.
        return ((wolpepper) ((Activity) context).getApplication()).isPro
                ? super.getItemViewType(position) : position % 8 == 0 && position != 0 ? adViewType : super.getItemViewType(position);
    }

    // Recomputes premium for every loaded wallpaper from AppUtils.isInActiveList and then rebinds
    // all rows; it does nothing while no list is set.
    public final void refreshActiveLists() {
        if (wallpapers != null) {
            for (int i = 0; i < wallpapers.size(); i++) {
                wallpapers.get(i).premium = AppUtils.isInActiveList(context, wallpapers.get(i).id);
            }
            notifyDataSetChanged();
        }
    }

    // Holds the views of one row. Both constructors look up the same card views; only the
    // byte-tagged constructor, used for ad rows, also finds the AdView and loads an ad into it.
    public static final class WallpaperViewHolder extends RecyclerView.ViewHolder {

        /**
         * This field shadows RecyclerView.ViewHolder's own itemView and holds the same view.
         */
        public View itemView;

        public final ImageView wallpaperImage;
        public final TextView authorName;
        public final TextView dateText;
        public final CardView cardView;
        public final ImageView likeButton;
        public final RelativeLayout hiddenLayout;
        public final AdView adView;
        public final ImageView addToMuzeiButton;
        public final ImageView downloadButton;
        public final ImageView hideRevealButton;
        public final ImageView orientationIcon;
        public final FrameLayout blurView;

        public RelativeLayout rootSizeLayout;

        /**
         * The byte parameter only selects this ad-row constructor.
         */
        public WallpaperViewHolder(View itemView, byte b) {
            super(itemView);
            this.itemView = itemView;
            wallpaperImage = (ImageView) this.itemView.findViewById(R.id.wallpaper);
            authorName = (TextView) this.itemView.findViewById(R.id.author_name);
            dateText = (TextView) this.itemView.findViewById(R.id.date);
            cardView = (CardView) this.itemView.findViewById(R.id.wallpaper_row_root_card);
            likeButton = (ImageView) this.itemView.findViewById(R.id.like_button);
            hiddenLayout = (RelativeLayout) this.itemView.findViewById(R.id.hidden_layout);
            addToMuzeiButton = (ImageView) this.itemView.findViewById(R.id.add_to_muzei_button);
            downloadButton = (ImageView) this.itemView.findViewById(R.id.download_button);
            hideRevealButton = (ImageView) this.itemView.findViewById(R.id.hide_reveal_button);
            orientationIcon = (ImageView) this.itemView.findViewById(R.id.image_orientation_view);
            blurView = (FrameLayout) this.itemView.findViewById(R.id.blur_it_view);
            rootSizeLayout = (RelativeLayout)this.itemView.findViewById(R.id.root_size_layout);
            adView = (AdView) this.itemView.findViewById(R.id.adView);

            // A new ad request is built for each holder created, not for each bind.
            AdRequest adRequest = new AdRequest.Builder()
                    .addTestDevice("836DCC290B5678C3CFF6F45A265389B3").build();

            adView.loadAd(adRequest);
        }

        public WallpaperViewHolder(View v) {
            super(v);
            this.itemView = v;
            wallpaperImage = (ImageView) this.itemView.findViewById(R.id.wallpaper);
            authorName = (TextView) this.itemView.findViewById(R.id.author_name);
            dateText = (TextView) this.itemView.findViewById(R.id.date);
            cardView = (CardView) this.itemView.findViewById(R.id.wallpaper_row_root_card);
            likeButton = (ImageView) this.itemView.findViewById(R.id.like_button);
            hiddenLayout = (RelativeLayout) this.itemView.findViewById(R.id.hidden_layout);
            addToMuzeiButton = (ImageView) this.itemView.findViewById(R.id.add_to_muzei_button);
            downloadButton = (ImageView) this.itemView.findViewById(R.id.download_button);
            hideRevealButton = (ImageView) this.itemView.findViewById(R.id.hide_reveal_button);
            orientationIcon = (ImageView) this.itemView.findViewById(R.id.image_orientation_view);
            blurView = (FrameLayout) this.itemView.findViewById(R.id.blur_it_view);
            rootSizeLayout = (RelativeLayout)this.itemView.findViewById(R.id.root_size_layout);
           // Card rows have no AdView, so any use of adView needs a null check.
           adView = null;
        }
    }

    // As an inner class it reads the adapter's context and wallpapers. Its parameters are the
    // photo id, the HTTP method and the position as a string. It returns the photo id on success;
    // a marker string for the rate-limit, connection and JSON error cases; or null for any other
    // reply.
    final class LikeTask extends AsyncTask<String, Integer, Object> {

        LikeTask() {
        }

        @Override
        protected final Object doInBackground(String... params) {
            String photoId = params[0];
            String httpMethodToUse = params[1];
            int position = Integer.parseInt(params[2]);
            context.getApplicationContext();
            URL likeApiUrl = ApiUtils.getLikeUrl(photoId);
            String result = photoId;
            try {
                String json = ApiUtils.sendRequest(context, likeApiUrl, httpMethodToUse);
                // A reply counts as valid only if it contains the photo id; then
                // photo.liked_by_user from the JSON updates both the wallpaper's favorite field
                // and the application's liked record.
                if (json != null && json.contains(photoId)) {
                    boolean likeStatus = new JSONObject(json).getJSONObject("photo").getBoolean("liked_by_user");
                    wallpapers.get(position).favorite = likeStatus;
                    ((wolpepper) ((Activity) context).getApplication()).setLiked(photoId, likeStatus);
                } else {
                    // A reply equal to the header name is treated as the rate-limit case.
                    if (json != null && json.equals("X-Ratelimit-Remaining")) {
                        result = "X-Ratelimit-Remaining";
                    } else {
                        result = null;
                    }
                }
                return result;
            } catch (IOException e) {
                e.printStackTrace();
                return "connection_error";
            } catch (JSONException e) {
                e.printStackTrace();
                return "something_went_wrong";
            }
        }

        @Override
        protected final void onPostExecute(Object object) {
            // Every result doInBackground returns is a String or null, so this cast holds; the
            // photo id falls to the default case, and null skips the switch.
            String message = (String) object;
            if (message != null) {
                switch (message) {
                    case "X-Ratelimit-Remaining":
                        AppUtils.showRateLimitAlert((Activity) context);
                        break;
                    case "connection_error":
                        com.e.a.b_2.a((Activity) context)
                                .a(R.string.connection_error)
                                .b(R.string.connection_error_description)
                                .c(R.color.alert_default_error_background)
                                .b();
                        break;
                    case "something_went_wrong":
                        com.e.a.b_2.a((Activity) context)
                                .a(R.string.something_went_wrong_error)
                                .b(R.string.something_went_wrong_description)
                                .c(R.color.alert_default_error_background)
                                .b();
                        break;
                    default:
                        break;
                }
            }
            // All rows are rebound even after an error, so each heart is redrawn from the
            // application's liked record, which undoes the early icon change if the request
            // failed.
            notifyDataSetChanged();
            super.onPostExecute(message);
        }
    }

}
