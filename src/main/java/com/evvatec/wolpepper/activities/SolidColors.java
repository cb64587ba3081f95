/*
 * Lets the user pick a solid color, shows it as the background of an image view, and turns that
 * view into a bitmap that can be downloaded, shared or set as the wallpaper. The color dialog
 * reports back through onColorSelection, which updates both the view's background and the hex
 * string kept for the share text. Each action button captures the view with captureView at click
 * time, so the output matches whatever color is showing then. Download writes a JPEG to a default
 * or custom folder. Share inserts the capture into the media store and sends its URI. Set goes
 * through saveBitmap. The banner ad loads only when the application object does not report ads as
 * removed, and it is released in onDestroy.
 */
package com.evvatec.wolpepper.activities;

import android.app.WallpaperManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.evvatec.wolpepper.R;
import com.evvatec.wolpepper.utils.AppUtils;
import com.evvatec.wolpepper.utils.StoragePaths;
import com.evvatec.wolpepper.wolpepper;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.afollestad.materialdialogs.color.ColorChooserDialog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Date;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class SolidColors extends AppCompatActivity implements ColorChooserDialog.ColorCallback {

    private ImageView wallpaperView;
    private FloatingActionButton colorPickerButton, downloadButton, shareButton, setButton;
    private AdView adView;

    /**
     * Six-digit hex of the color on screen, read only by the share action; onColorSelection
     * replaces it on each pick.
     */
    String selectedColorHex = "#03A9F4";

    /**
     * Builds an ARGB bitmap of the view's current size. The background drawable is painted first,
     * or white when there is none, and then the view is drawn on top. It is called from click
     * handlers after layout; createBitmap throws if the width or height is zero.
     */
    public static Bitmap captureView(View view) {
        Bitmap returnedBitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(returnedBitmap);
        Drawable bgDrawable = view.getBackground();
        if (bgDrawable != null)
            bgDrawable.draw(canvas);
        else
            canvas.drawColor(Color.WHITE);
        view.draw(canvas);
        return returnedBitmap;
    }
    /**
     * Copies the capture, writes it as a JPEG at quality 40 under SOLID_COLOR_DIR, then sets it as
     * the wallpaper. On an I/O failure the user is told and null is returned.
     */
    public final Bitmap saveBitmap(Bitmap bitmap1)
    {
        int j = bitmap1.getHeight();
        // A new ColorMatrix is the identity, so drawing through this paint gives a pixel copy of
        // the capture, and that copy is what gets written, set and returned.
        Bitmap abitmap = Bitmap.createBitmap(bitmap1.getWidth(), j, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(abitmap);
        Paint paint = new Paint();
        ColorMatrix colormatrix = new ColorMatrix();
        paint.setColorFilter(new ColorMatrixColorFilter(colormatrix));
        canvas.drawBitmap(bitmap1, 0.0F, 0.0F, paint);
        try {
            // Encoding into memory first lets the file be filled with a single write.
            ByteArrayOutputStream baos = new ByteArrayOutputStream();

            abitmap.compress(Bitmap.CompressFormat.JPEG, 40, baos);


            // The name is the current time in milliseconds appended straight to SOLID_COLOR_DIR,
            // so that constant needs a trailing separator for the file to land inside the folder.
            File f = new File(StoragePaths.SOLID_COLOR_DIR+(new Date()).getTime()+".jpg");
            // The results of mkdirs and createNewFile are ignored; if the folder or file cannot be
            // made, opening the stream throws an IOException, which the catch below handles.
            f.getParentFile().mkdirs();
            f.createNewFile();

            // Try-with-resources closes the stream even when write throws, and the exception then
            // reaches the outer catch.
            try (FileOutputStream fo = new FileOutputStream(f)) {
                fo.write(baos.toByteArray());
            }


            // set image as wallpaper
            WallpaperManager wpm = WallpaperManager.getInstance(this);
            // The wallpaper is set only after the file is written, so a failure here still leaves
            // the saved JPEG on disk while the method returns null.
            wpm.setBitmap(abitmap);
        } catch (IOException ex)
        {
            showError();
            // Null tells the set button's handler to skip its success message, because the error
            // has already been shown.
            return null;
        }
        return abitmap;
    }

    /** Tells the user that a save, set or share did not happen. */
    private void showError() {
        com.e.a.b_2.a(this).a(R.string.something_went_wrong_error).b(R.string.something_went_wrong_description).c(R.color.alert_default_error_background).b();
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping the base context lets Calligraphy apply its fonts to the views this activity
        // inflates.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    public final void onColorSelection(ColorChooserDialog colorChooser, int color) {
        // Masking with 0xFFFFFF drops the alpha byte so %06X yields exactly six digits; for
        // example, 0xFF03A9F4 becomes "#03A9F4".
        selectedColorHex = String.format("#%06X", (0xFFFFFF & color));
        // The color lives in the view's background, which captureView reads through getBackground.
        wallpaperView.setBackgroundColor(color);
    }

    /**
     * Dismissing the dialog keeps the last selected color and hex.
     */
    @Override
    public final void onColorChooserDismissed(ColorChooserDialog colorChooser) {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_solid_colors_pickup);

        Toolbar myToolbar = (Toolbar) findViewById(R.id.my_toolbar);
        setSupportActionBar(myToolbar);


        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(null);
        // Lets the layout extend behind the status bar.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        // setStatusBarColor exists only from API 21, so older devices keep their default status
        // bar.
        if (Build.VERSION.SDK_INT >= 21) {
            getWindow().setStatusBarColor(ContextCompat.getColor(this, R.color.statusBar));
        }

        colorPickerButton = (FloatingActionButton) findViewById(R.id.color_picker);
        downloadButton = (FloatingActionButton) findViewById(R.id.dowload);
        shareButton = (FloatingActionButton) findViewById(R.id.share);
        setButton = (FloatingActionButton) findViewById(R.id.set);
        wallpaperView = (ImageView) findViewById(R.id.solid_wallpaper);

        colorPickerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passing the activity to show makes the dialog call this class's ColorCallback
                // methods; accentMode false offers the primary palette.
                new ColorChooserDialog.Builder(SolidColors.this, R.string.color_select)
                        .doneButton(R.string.md_done_label)
                        .cancelButton(R.string.md_cancel_label)
                        .backButton(R.string.md_back_label)
                        .accentMode(false)
                        .show(SolidColors.this);
            }
        });

        downloadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Context context = SolidColors.this;
                Bitmap bitmap = captureView(wallpaperView);
                FileOutputStream fOut;
                File file;
                String fileName;
                File inDefaultStorage;

                // Files go under SOLID_COLOR_DIR, or under a SolidColorPeppers folder in the
                // user's custom path when default storage is not selected.
                if (AppUtils.isDefaultStorageSelected(context)) {
                    inDefaultStorage = new File(StoragePaths.SOLID_COLOR_DIR);

                    if (!inDefaultStorage.exists()) {
                        inDefaultStorage.mkdirs();
                    }
                    Log.e(context.getClass().getSimpleName() + " " + "HELLO", "inDefaultStorage" + inDefaultStorage.getAbsolutePath());

                } else {
                    inDefaultStorage = new File(AppUtils.getCustomStoragePath(context) + "/SolidColorPeppers/");
                    if (!inDefaultStorage.exists()) {
                        inDefaultStorage.mkdirs();
                    }
                }
                // Millisecond timestamp names keep successive downloads from overwriting one
                // another.
                fileName = (new Date()).getTime() + ".jpg";
                file = new File(inDefaultStorage, fileName);
                try (FileOutputStream out = new FileOutputStream(file)) {
                    fOut = out;
                    // Downloads use quality 90, higher than the 40 that saveBitmap uses for the
                    // set action.
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 90, fOut);
                    fOut.flush();
                    fOut.close();
                } catch (Exception e) {
                        e.printStackTrace();
                        showError();
                        return;
                }
                com.e.a.b_2.a(SolidColors.this).a(getString(R.string.solid_color_save_title)).b(getString(R.string.solid_color_save_desc)).c(R.color.colorAccent).b();
            }
        });

        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Context context1 = SolidColors.this;
                Bitmap bitmap = captureView(wallpaperView);
                // Each share adds a new entry titled "title" to the device's media store; the
                // returned string is its content URI.
                String inserted = MediaStore.Images.Media.insertImage(context1.getContentResolver(), bitmap, "title", null);
                // The store answers null when it refuses the image, and then there is nothing to share.
                if (inserted == null) {
                    showError();
                    return;
                }
                Uri uri = Uri.parse(inserted);
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("image/png");
                shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
                shareIntent.putExtra(Intent.EXTRA_SUBJECT, context1.getString(R.string.share_image_subject));

                // Carries the hex from onColorSelection, or the initial #03A9F4 if no color was picked.
                shareIntent.putExtra(Intent.EXTRA_TEXT, context1.getString(R.string.shared_via_wolpepper)+"\n"+"Color : "+selectedColorHex);
                // The chooser asks the user for a target app on every share.
                context1.startActivity(Intent.createChooser(shareIntent, "Share"));
            }
        });

        setButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bitmap bitmap = captureView(wallpaperView);
                // saveBitmap both stores the file and sets the wallpaper; a null result means it
                // has already reported the failure.
                if (saveBitmap(bitmap) == null) return;
                com.e.a.b_2.a(SolidColors.this).a(getString(R.string.solid_color_save_title)).b(getString(R.string.solid_color_set_desc)).c(R.color.colorAccent).b();
            }
        });
        adView = (AdView)findViewById(R.id.adView);
        // When the application flags ads as removed, the banner is hidden and destroyed without
        // ever loading a request.
        if(((wolpepper)getApplication()).adsRemoved)
        {
            adView.setVisibility(View.GONE);
            adView.destroy();
        } else
        {
            AdRequest adRequest = new AdRequest.Builder().build();
            adView.loadAd(adRequest);
        }
    }
    @Override
    protected void onDestroy()
    {
        // adView is null only if onCreate did not get as far as looking it up.
        if(adView != null) {
            adView.pause();
            adView.destroy();
        }
        super.onDestroy();
    }
}
