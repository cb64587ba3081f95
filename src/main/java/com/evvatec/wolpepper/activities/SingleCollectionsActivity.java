/*
 * Shows one Unsplash collection passed in through Intent extras: a header with title, author,
 * avatar and description, buttons to share the collection or download it as a zip, and a vertical
 * list of its photos. PhotoFetchTask fetches pages of 30 photos, parsePhotos turns each page into
 * Wallpaper objects, and these are appended to photos. addPhotosToAdapter then reveals them to the
 * adapter ten at a time and calls fetchPhotos for the next page once every fetched photo is shown.
 * The API key is read once from Firebase and cached in appId. The first call to addPhotosToAdapter
 * also starts PreviewCycleTask, which, if more than one photo is fetched by then, fades the header
 * to a random photo every ten seconds until the activity is left.
 */
package com.evvatec.wolpepper.activities;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.request.RequestListener;
import com.e.a.b_2;
import com.evvatec.wolpepper.R;
import com.evvatec.wolpepper.adapter.WallpaperAdapter;
import com.evvatec.wolpepper.interfaces.EndlessScrollable;
import com.evvatec.wolpepper.models.Collection;
import com.evvatec.wolpepper.models.Wallpaper;
import com.evvatec.wolpepper.utils.ApiUtils;
import com.evvatec.wolpepper.utils.AppUtils;
import com.evvatec.wolpepper.utils.DownloadUtils;
import com.evvatec.wolpepper.utils.StoragePaths;
import com.evvatec.wolpepper.wolpepper;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * onLoadMore is the EndlessScrollable hook and only forwards to addPhotosToAdapter; all paging
 * decisions live there.
 */
public class SingleCollectionsActivity extends AppCompatActivity implements EndlessScrollable {
    /**
     * Every photo parsed so far, across all pages; the adapter only ever shows a prefix of this
     * list.
     */
    ArrayList<Wallpaper> photos=new ArrayList<>();
    /**
     * Filled from Intent extras in onCreate; id and curated feed the API URL, and curated also
     * decides whether downloading is allowed.
     */
    Collection collection=new Collection();
    private ImageView headerImage,downloadButton,shareButton;
    private FloatingActionButton wallpaperFab;
    private TextView titleView,userView,descriptionView;
    private CircleImageView userAvatar;
    private RecyclerView photosRecycler;
    private WallpaperAdapter photosAdapter;
    /**
     * rateLimited is set on the background thread in doInBackground, then read and cleared in
     * onPostExecute. loading is true from a fetch's onPreExecute to its onPostExecute and blocks a
     * second page request. stopped is set once the preview task starts or on back, so the
     * single-use previewTask is never executed twice, since AsyncTask throws on a second execute.
     */
    private boolean rateLimited=false,stopped=false,loading=false;
    /**
     * Next page to request, starting at 1; it is bumped right after each request is launched, so a
     * retry reuses its own URL instead of this counter.
     */
    private int page=1;
    /**
     * Null until the Firebase "keys" node has been read once.
     */
    private String appId;
    /**
     * One instance for the activity's lifetime, so onBackPressed and onDestroy can cancel the same
     * task that was started.
     */
    private PreviewCycleTask previewTask=new PreviewCycleTask();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_single_collections);

//        Collection Top Toolbar
        Toolbar actToolBar = (Toolbar)findViewById(R.id.toolbar);
        setSupportActionBar(actToolBar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().show();
        actToolBar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        // Extras are copied only when "id" is present. total_photos defaults to 0 and curated to
        // false, so a missing count stops paging after the first page and a missing flag disables
        // downloading.
        if (getIntent().hasExtra("id")){
            collection.id=getIntent().getStringExtra("id");
            collection.title=getIntent().getStringExtra("title");
            collection.publishedAt=getIntent().getStringExtra("published_at");
            collection.description=getIntent().getStringExtra("description");
            collection.name=getIntent().getStringExtra("name");
            collection.profileImage=getIntent().getStringExtra("profile_image");
            collection.username=getIntent().getStringExtra("username");
            collection.totalPhotos=getIntent().getIntExtra("total_photos",0);
            collection.coverPhoto=getIntent().getStringExtra("cover_photo");
            collection.curated=getIntent().getBooleanExtra("curated",false);
            // downloadUrl is set only here; the download handler reads it only for curated
            // collections.
            if (getIntent().hasExtra("download")){
                collection.downloadUrl=getIntent().getStringExtra("download");
            }

        }
//        Initialize the RecyclerView
        photosRecycler=(RecyclerView)findViewById(R.id.collection_photos_recycler_view);
//        Initialize the views
        downloadButton=(ImageView)findViewById(R.id.download_button);
        shareButton=(ImageView)findViewById(R.id.share_button);
        wallpaperFab=(FloatingActionButton)findViewById(R.id.use_muzei_source_fab);
        headerImage=(ImageView)findViewById(R.id.collection_header_iv);
        userView=(TextView)findViewById(R.id.collection_user_tv);
        descriptionView=(TextView)findViewById(R.id.collection_description_tv);
        titleView=(TextView)findViewById(R.id.collection_title_tv);
        userAvatar=(CircleImageView)findViewById(R.id.user_profile_pic);
//        Sets the respective Fields
        userView.setText("By "+collection.name);
        titleView.setText(collection.title);
        Glide.with(this).load(collection.profileImage).dontAnimate().into(userAvatar);
        // The literal text "null" is treated like a missing description, and the view is hidden.
        if (collection.description!=null && !collection.description.equals("null")) {
            descriptionView.setText(collection.description);
        }
        else{
            descriptionView.setVisibility(View.GONE);
        }

//        Share functionality
        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent shareIntent=new Intent();
                shareIntent.setAction(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_SUBJECT,"Wolpepper Collection");
                shareIntent.putExtra(Intent.EXTRA_TEXT,"Collection By "+collection.username+"\nShared via Wolpepper!\nView it in Wolpepper or at Unsplash website : \nhttps://unsplash.com/collections/"+collection.id);
                SingleCollectionsActivity.this
                        .startActivity(Intent.createChooser(shareIntent,"Share Collection with :")
                                .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            }
        });

        // Non-curated collections only get the disabled icon; the click listener below still runs
        // and repeats the curated check.
        if (!collection.curated){
            downloadButton.setImageResource(R.drawable.ic_action_download_disabled);
        }

        downloadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!collection.curated){
                    b_2.a(SingleCollectionsActivity.this).a(getString(R.string.collection_cant_download)).b(getString(R.string.collection_cant_download_desc)).c(R.color.alert_default_error_background).a(5000L).b();
                }
                else {
                    // Checked in order: an active download with the same title, then an existing
                    // zip under StoragePaths.ROOT_DIR/Collections named by the collection id; a
                    // new download is queued only when both checks fail.
                    if (DownloadUtils.isDownloading(collection.title)){
                        b_2.a(SingleCollectionsActivity.this)
                                .a(getString(R.string.already_downloading_title))
                                .b(getString(R.string.collection_already_downloading_desc_1)+collection.title+getString(R.string.collection_already_downloading_desc_2))
                                .c(R.color.alert_default_error_background)
                                .b();
                    }
                    else if(new File(StoragePaths.ROOT_DIR+"/Collections/"+collection.id+".zip").exists()){
                        b_2.a(SingleCollectionsActivity.this)
                                .a(getString(R.string.already_downloading_title))
                                .b(getString(R.string.collection_already_exist_desc_1)+collection.title+getString(R.string.collection_already_exist_desc_2))
                                .c(R.color.alert_default_error_background)
                                .b();
                    }
                    else {
//                        Queue the collection zip with the system DownloadManager
                        Context context=SingleCollectionsActivity.this;
                        Uri collectionUri=Uri.parse(collection.downloadUrl);
                        // The manager is kept in the shared DownloadUtils.downloadManager field
                        // rather than a local.
                        DownloadUtils.downloadManager=(DownloadManager)context.getSystemService(Context.DOWNLOAD_SERVICE);
                        DownloadManager.Request request=new DownloadManager.Request(collectionUri);
                        request.setTitle(collection.title);
                        request.setDescription("Getting "+collection.totalPhotos+" Wol:Peppers");
                        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
                        // The file is written as Collections/<id>.zip under the directory
                        // AppUtils.getDownloadDirUri returns; the zip is named by the id, not the
                        // title.
                        request.setDestinationUri(AppUtils.getDownloadDirUri(context).buildUpon().appendPath("Collections").appendPath(collection.id+".zip").build());
                        DownloadUtils.downloadManager.enqueue(request);
                    }

                }
            }
        });

        // The adapter starts empty and is filled by addPhotosToAdapter after the first page
        // arrives.
        photosAdapter=new WallpaperAdapter(this,this);
        LinearLayoutManager recyclerLayoutManager=new LinearLayoutManager(this, LinearLayoutManager.VERTICAL,false);
        photosRecycler.setLayoutManager(recyclerLayoutManager);
        photosRecycler.setAdapter(photosAdapter);
//           System UI Params
        this.getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
            getWindow().setStatusBarColor(Color.TRANSPARENT);
        }
        // Starts the first page request. It must come after the views are bound, because
        // onPostExecute uses wallpaperFab and addPhotosToAdapter uses the recycler.
        fetchPhotos();


    }

    /**
     * Requests page `page` with 30 photos. When appId is cached the task starts at once; otherwise
     * the key is read once from Firebase and the same request is issued in the callback. If that
     * read is cancelled, nothing is fetched and loading stays false, so a later onLoadMore can ask
     * again.
     */
    private void fetchPhotos(){
        if (appId!=null){
            URL photosUrl = ApiUtils.buildCollectionPhotosUrl(appId,collection.id,String.valueOf(page),"30",collection.curated);
            new PhotoFetchTask().execute(photosUrl);
            page++;
        }
        else {
//            The AppId is read from the "keys" node before the first request
            FirebaseDatabase.getInstance().getReference().child("keys").addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {
                    // If the node has no AppId child, getValue() returns null and this line
                    // throws.
                    appId=dataSnapshot.child("AppId").getValue().toString();
                    URL photosUrl = ApiUtils.buildCollectionPhotosUrl(appId,collection.id,String.valueOf(page),"30",collection.curated);
                    new PhotoFetchTask().execute(photosUrl);
                    page++;
                }

                @Override
                public void onCancelled(DatabaseError databaseError) {
                }
            });
        }
    }

    /**
     * Appends one Wallpaper per element of a JSON array response to parsed and returns true. It
     * returns false when the body is a JSON object with an "error" key, and also when the text is
     * not JSON or a required field is missing. Elements appended before such a failure stay in
     * parsed, but onPostExecute never merges a failed page. A null body throws
     * NullPointerException from the first check, which doInBackground catches.
     */
    private boolean parsePhotos(String pagePhotos, ArrayList<Wallpaper> parsed){
        boolean errorFlag=false;
        try {
            // Only a body starting with "{" is parsed as an object; an array body goes straight to
            // the else branch.
            if (pagePhotos.startsWith("{") && new JSONObject(pagePhotos).has("error")){
                // The alert is shown on the UI thread, since this runs in the background.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        b_2.a(SingleCollectionsActivity.this).a("Error").b(pagePhotos).c(R.color.alert_default_error_background).b();
                    }
                });
                errorFlag=false;
            }
            else {
                SharedPreferences sharedPreferences=getSharedPreferences(getString(R.string.preview_quality_base_pref_key), Context.MODE_PRIVATE);
                // Percent of the screen width used for preview images, 45 when the preference is
                // unset.
                double imageWidthPercentage=sharedPreferences.getFloat(getString(R.string.preview_quality_percent_pref_key),45);
                DisplayMetrics displayMetrics=new DisplayMetrics();
                this.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
                JSONArray photosJSONArray = new JSONArray(pagePhotos);
                for (int i = 0; i < photosJSONArray.length(); i++) {
                    JSONObject currentPhotoJSONObject = photosJSONArray.getJSONObject(i);
                    String photoId = currentPhotoJSONObject.getString("id");
                    String photoTimestamp = currentPhotoJSONObject.getString("created_at");
                    String photoPlaceholderColor = currentPhotoJSONObject.getString("color");
                    int photoHeight=currentPhotoJSONObject.getInt("height"),photoWidth=currentPhotoJSONObject.getInt("width");
                    boolean likedByUser = currentPhotoJSONObject.getBoolean("liked_by_user");
                    String photographerName, photographerProfileImageUrl,photographerUsername;
                    // The like state is recorded in the application object per photo id before the
                    // rest of the element is read, so it stays recorded even if a later field
                    // fails.
                    wolpepper globalState=(wolpepper)getApplication();
                    globalState.setLiked(photoId,likedByUser);
                    JSONObject photographerObject = currentPhotoJSONObject.getJSONObject("user");
                    photographerName = photographerObject.getString("name");
                    photographerUsername=photographerObject.getString("username");
                    photographerObject.getString("id");
                    JSONObject userProfileImageObject = photographerObject.getJSONObject("profile_image");
                    photographerProfileImageUrl = userProfileImageObject.getString("medium");
                    String photoUser = photographerObject.getJSONObject("links").getString("html");
                    String photographerBio=photographerObject.getString("bio");
                    int photographerTotalLikes=photographerObject.getInt("total_likes");
                    int photographerTotalPhotos=photographerObject.getInt("total_photos");
                    int photographerTotalCollections=photographerObject.getInt("total_collections");
                    JSONObject photoUrlJSONObject = currentPhotoJSONObject.getJSONObject("urls");
                    String photoUrl = photoUrlJSONObject.getString("regular");
                    String photoRawUrl = photoUrlJSONObject.getString("full");
                    String originalPhotoUrl = photoUrlJSONObject.getString("raw");
//                        changing query parameters of the previewUrl
                    String changingValue=Double.toString(displayMetrics.widthPixels*(imageWidthPercentage/100));
                    String outputUrl=photoUrl.replace("w=1080","w="+changingValue);
                    String photoDownloadUrl = currentPhotoJSONObject.getJSONObject("links").getString("html");
                    Wallpaper wallpaper = new Wallpaper(photoId, photographerName, photoTimestamp, photographerProfileImageUrl,outputUrl, photoDownloadUrl);
                    wallpaper.authorUrl=originalPhotoUrl;
                    wallpaper.name=photoRawUrl;
                    wallpaper.tags=photographerUsername;
                    wallpaper.ratio=photoPlaceholderColor;
                    wallpaper.downloads=photoHeight;
                    wallpaper.likes=photoWidth;
                    wallpaper.favorite=likedByUser;
                    wallpaper.color=photoUser;
                    wallpaper.fileSize=photographerTotalLikes;
                    wallpaper.height=photographerTotalPhotos;
                    wallpaper.width=photographerTotalCollections;
                    wallpaper.license=photographerBio;
                    // optString gives an empty string for a missing location instead of failing
                    // the whole element.
                    wallpaper.description=photographerObject.optString("location");
                    wallpaper.premium=AppUtils.isInActiveList(this,photoId);
                    parsed.add(wallpaper);
                }
                // Reached only when every element parsed.
                errorFlag=true;

            }
        } catch (JSONException e) {
            Log.e("jsonError",e.getMessage());
            errorFlag=false;
        }
        return errorFlag;
    }

    private void addPhotosToAdapter(){
        if (!stopped) {
            // Run on the thread pool so its endless loop does not occupy the serial executor that
            // PhotoFetchTask uses through execute().
            previewTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
        ArrayList<Wallpaper> photosHolder=new ArrayList<>();
        // Reveals photos ten at a time. With 30 fetched and totalPhotos 45, successive calls show
        // 10, then 20, then 30, because 30+10 is not below 30 and so all are added. The next call
        // finds nothing left to reveal and, if no fetch is pending, requests page 2.
        if(photosAdapter.getItemCount()==0){
            if (photos.size()<10){
                photosHolder.addAll(photos);
            }
            else {
                photosHolder.addAll(photos.subList(0,10));
            }
            photosAdapter.setWallpapers(photosHolder);
            photosAdapter.notifyDataSetChanged();
        }
        else if(photosAdapter.getItemCount()<photos.size() && !photosRecycler.isComputingLayout()){
            int currentSize = photosAdapter.getItemCount();
            if((currentSize+10)<photos.size()){
                photosHolder.addAll(photos.subList(0,currentSize+10));
            }
            else {
                photosHolder.addAll(photos);
            }
            photosAdapter.setWallpapers(photosHolder);
            photosAdapter.notifyDataSetChanged();
        }
        else if(photosAdapter.getItemCount()<collection.totalPhotos && !loading){
            fetchPhotos();
        }
    }

    @Override
    public final void onLoadMore(){
        addPhotosToAdapter();
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    public void onBackPressed() {
        // Set before cancelling so a later addPhotosToAdapter call will not execute the task
        // again.
        stopped=true;
        if (previewTask.getStatus() == AsyncTask.Status.RUNNING){
            // cancel(true) interrupts the sleeping thread, which ends the loop in doInBackground.
            previewTask.cancel(true);
        }
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        if (previewTask.getStatus() == AsyncTask.Status.RUNNING){
            previewTask.cancel(true);
        }
        super.onDestroy();
    }

    @Override
    public void onResume() {
        if (photosAdapter != null) {
            // Rebinds all rows each time the activity comes back to the foreground.
            photosAdapter.notifyDataSetChanged();
        }
        super.onResume();
    }

    /**
     * Fetches and parses one page off the UI thread. doInBackground returns null on success and
     * the request URL otherwise, so onPostExecute can offer a retry of exactly that page.
     */
    final class PhotoFetchTask extends AsyncTask<URL, Void, URL> {
        // The page is parsed into this list, and joins photos on the UI thread once all of it parsed.
        final ArrayList<Wallpaper> parsed=new ArrayList<>();

        @Override
        protected final URL doInBackground(URL... paramVarArgs) {
            URL requestUrl = paramVarArgs[0];
            try {
                String requestResponse=ApiUtils.fetchResponse(requestUrl,SingleCollectionsActivity.this);
                // A response equal to "X-Ratelimit-Remaining" counts as rate limiting. The URL is
                // still returned in that case, so the retry prompt follows the rate-limit notice.
                if (requestResponse!=null && requestResponse.equals("X-Ratelimit-Remaining")){
                    rateLimited=true;
                }
                else if(parsePhotos(requestResponse, parsed)){
                    return null;
                }
            } catch (IOException | NullPointerException noNetworkException) {
            }
            return requestUrl;
        }

        @Override
        protected final void onPostExecute(final URL photosUrl){
            super.onPostExecute(photosUrl);
            // Nothing is touched once the activity is finishing, and loading then stays true.
            if (!isFinishing()){
                loading=false;
                if (rateLimited){
                    AppUtils.showRateLimitAlert(SingleCollectionsActivity.this);
                    rateLimited=false;
                }
                if (photosUrl!=null){
                    final b_2 errorAlert= b_2.a(SingleCollectionsActivity.this);
                    errorAlert.a("Error").b("Connection to the Server Timed out. Try Again!").c(R.color.alert_default_error_background).b(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // The retry reuses the failed URL, so page, already advanced when the
                            // request was first sent, is not bumped again.
                            new PhotoFetchTask().execute(new URL[]{photosUrl});
                            b_2.a();
                        }
                    }).d().c().b();
                }
                else{
                    // Only a fully successful page is merged into photos.
                    photos.addAll(parsed);
                    addPhotosToAdapter();

                    // The fab listener is replaced after each successful page and draws from every
                    // fetched photo, not only the visible ones.
                    wallpaperFab.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (photos.isEmpty()){
                                return;
                            }
                            // If a download for this id is active, the wallpaper is set when it
                            // finishes; if it is already on disk, it is set now. Otherwise a
                            // download of name is started, which parsePhotos fills with the
                            // photo's "full" URL.
                            Wallpaper collectionWallpaper=photos.get(new Random().nextInt(photos.size()));
                            if(DownloadUtils.isDownloading(collectionWallpaper.id)){
                                AppUtils.setWallpaperAfterDownload(SingleCollectionsActivity.this,collectionWallpaper);
                            }
                            else {
                                if (DownloadUtils.isDownloaded(SingleCollectionsActivity.this,collectionWallpaper.id,false)){
                                    AppUtils.setWallpaper(SingleCollectionsActivity.this,collectionWallpaper);
                                }
                                else {
                                    DownloadUtils.startDownload(SingleCollectionsActivity.this, Uri.parse(collectionWallpaper.name),collectionWallpaper,false,true,false);
                                    b_2.a(SingleCollectionsActivity.this)
                                            .a(getString(R.string.download_start_title))
                                            .b(getString(R.string.set_random_wallpaper_desc))
                                            .b();
                                }
                            }
                        }
                    });
                }
            }
        }

        @Override
        protected final void onPreExecute()
        {
            // Set on the UI thread before the background work begins, so addPhotosToAdapter sees
            // it at once.
            loading=true;
            super.onPreExecute();
        }
    }

    /**
     * Picks a random fetched photo every ten seconds and fades the header to it; it runs until
     * cancel(true) interrupts its thread.
     */
    final class PreviewCycleTask extends AsyncTask<Void, Integer, Void> {

        @Override
        protected final Void doInBackground(Void... voids) {
            // With zero or one photo the task ends at once and, since stopped is already true, it
            // is never restarted.
            if (photos.size()>1){
                while (true){
                    // photos.size() is read again each round, so photos from later pages join the
                    // rotation.
                    publishProgress(new Random().nextInt(photos.size()));
                    try {
                        Thread.sleep(10000);
                    } catch (InterruptedException e) {
                        break;
                    }
                }
            }
            return null;
        }

        @Override
        protected final void onPreExecute() {
            // Marks the task as started so addPhotosToAdapter will not execute it a second time.
            stopped=true;
            super.onPreExecute();
        }

        @Override
        protected final void onProgressUpdate(final Integer... values) {
            // A final array lets the anonymous listener fill slot 1 with the loaded image, while
            // slot 0 keeps the header's current drawable as the start of the fade.
            final Drawable[] previewDrawable=new Drawable[2];
            previewDrawable[0]=headerImage.getDrawable();
            Glide.with(SingleCollectionsActivity.this).load(photos.get(values[0]).thumbnailUrl).placeholder(previewDrawable[0]).crossFade(1000).listener(new RequestListener<String, GlideDrawable>() {
                @Override
                public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
//                    Transition the headerImageView with a fade
                    previewDrawable[1]=resource;
                    TransitionDrawable td = new TransitionDrawable(previewDrawable);
                    td.setCrossFadeEnabled(true);
                    td.startTransition(1000);
                    headerImage.setImageDrawable(td);
                    // Returning true tells Glide the listener handled the result, so Glide does
                    // not set the resource on headerImage itself and the TransitionDrawable stays
                    // in place.
                    return true;
                }

                @Override
                public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                    // Returning false leaves failure handling to Glide.
                    return false;
                }
            }).into(headerImage);

            super.onProgressUpdate(values);
        }
    }
}
