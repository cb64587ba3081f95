/*
 * Lets the user crop, rotate, flip, blur and desaturate an image file named by the launching
 * intent, then sets the result as the device wallpaper. onCreate reads the screen size, locks the
 * crop frame to the screen ratio and starts loading the image in the background. Only once loading
 * succeeds does it wire the floating options, buttons and seek bars that drive the CropImageView.
 * The fields blurAmount, saturation and useScreenAspect are shared state: the editing controls
 * write them, and the crop-complete listener reads them when it builds the final bitmap.
 * Requesting the crop, from either apply control, is what leads to the wallpaper being set and the
 * activity closing.
 */
package com.evvatec.wolpepper.activities;

import android.animation.ValueAnimator;
import android.app.WallpaperManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.Toast;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.notice.banner.Banner;
import com.evvatec.wolpepper.R;
import com.evvatec.wolpepper.utils.BitmapBlur;
import com.evvatec.wolpepper.utils.ColorMatrixUpdateListener;
import com.joaquimley.faboptions.FabOptions;
import com.theartofdev.edmodo.cropper.CropImageView;

import java.io.File;
import java.io.IOException;
import java.math.BigInteger;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class CropAndSetWallpaperActivity extends AppCompatActivity {

    /**
     * Floating option set for rotate, flip, aspect and apply; its click handler is installed only
     * after the image has loaded.
     */
    FabOptions fabOptions;
    private ImageView applyWallpaperButton,
            blurButton,
            greyscaleButton,
            aspectRatioButton,
            rotateButton,
            flipButton;
    private SeekBar blurSeekBar, greyscaleSeekBar;
    private ImageView horizontalFlipButton,
            verticalFlipButton;

    View blurSeekBarContainer,
            greyscaleSeekBarContainer,
            flipControlsContainer,
            bottomEditingToolBar;
    /**
     * Blur strength taken from the blur seek bar's progress; 0 means no blur in both the preview
     * and the final wallpaper.
     */
    float blurAmount = 0f;
    CropImageView cropImageView;
    /**
     * True after applyScreenAspect, false after switching to a 1:1 frame; it picks the output size
     * when the crop is scaled for the wallpaper.
     */
    boolean useScreenAspect;
    /**
     * Filled at the start of onCreate, before applyScreenAspect and the crop listener read the
     * screen width and height from it.
     */
    private DisplayMetrics displayMetrics = new DisplayMetrics();
    ImageView imageView;
    /**
     * Saturation factor for the final wallpaper, from the greyscale bar's progress divided by 100:
     * 1 keeps full colour, 0 is fully grey.
     */
    float saturation = 1;
    /**
     * Bitmap as first loaded into the preview; each blur starts again from it, so blurs replace
     * one another instead of stacking.
     */
    Bitmap originalBitmap;

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context with Calligraphy's wrapper before the activity uses it, so this
        // activity's views are inflated through that wrapper.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_crop_and_set_wallpaper);
        getWindowManager().getDefaultDisplay().getMetrics(
                displayMetrics);

        fabOptions = (FabOptions) findViewById(R.id.fab_options);
        applyWallpaperButton = (ImageView) findViewById(R.id.apply_wallpaper_button);
        blurButton = (ImageView) findViewById(R.id.blur_button);
        greyscaleButton = (ImageView) findViewById(R.id.greyscale_button);
        aspectRatioButton = (ImageView) findViewById(R.id.aspect_ratio_button);
        rotateButton = (ImageView) findViewById(R.id.rotate_button);
        flipButton = (ImageView) findViewById(R.id.flip_button);
        blurSeekBar = (SeekBar) findViewById(R.id.blur_seek_bar);
        greyscaleSeekBar = (SeekBar) findViewById(R.id.greyscale_seek_bar);
        horizontalFlipButton = (ImageView) findViewById(R.id.horizontal_flip_button);
        verticalFlipButton = (ImageView) findViewById(R.id.vertical_flip_button);
        blurSeekBarContainer = findViewById(R.id.blur_seek_bar_container);
        flipControlsContainer = findViewById(R.id.flip_controls_container);
        greyscaleSeekBarContainer = findViewById(R.id.greyscale_seek_bar_container);
        bottomEditingToolBar = findViewById(R.id.bottom_editing_tool_bar);

        cropImageView = (CropImageView) findViewById(R.id.cropImageView);
        // The image path comes from the "setWallPaper" string extra and is turned into a file Uri
        // for the crop view.
        String imagePath = getIntent().getStringExtra("setWallPaper");
        // Loading is asynchronous, so all control wiring waits for the completion listener
        // registered next.
        cropImageView.setImageUriAsync(Uri.fromFile(new File(imagePath)));
        cropImageView.setOnSetImageUriCompleteListener(new CropImageView.OnSetImageUriCompleteListener() {
            @Override
            public final void a(Exception error) {
                // An image that did not load leaves nothing to edit: the user is told, and the
                // activity closes.
                if (error != null) {
                    Toast.makeText(CropAndSetWallpaperActivity.this, "Unable to set wallpaper. Try again.", Toast.LENGTH_LONG).show();
                    finish();
                    return;
                }
                // The preview image view is kept so that blur and saturation changes can be drawn
                // on it directly.
                imageView = cropImageView.getmImageView();
                // No editing control gets a listener until a load has succeeded, so before then
                // none of them responds.
                fabOptions.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public final void onClick(View view) {
                        switch (view.getId()) {
                            case R.id.fab_option_rotate_left:
                                cropImageView.rotateImage(-90);
                                break;
                            case R.id.fab_option_rotate_right:
                                cropImageView.rotateImage(90);
                                break;
                            case R.id.fab_option_flip_horizontal:
                                cropImageView.flipImageHorizontally();
                                break;
                            case R.id.fab_option_flip_vertical:
                                cropImageView.flipImageVertically();
                                break;
                            case R.id.fab_option_apply_crop:
                                // Starts the asynchronous crop; its outcome goes to the
                                // crop-complete listener near the end of onCreate, which sets the
                                // wallpaper. The options then slide down out of view over 500 ms.
                                cropImageView.getCroppedImageAsync();
                                YoYo.with(Techniques.SlideOutDown)
                                        .duration(500)
                                        .playOn(fabOptions);
                                break;
                            case R.id.fab_option_aspect_ratio:
                                // Toggles between the screen ratio and a square frame. Switching
                                // to square also shows a banner explaining when a square wallpaper
                                // helps.
                                if (!useScreenAspect) {
                                    applyScreenAspect();

                                } else {
                                    cropImageView.setAspectRatio(1, 1);
                                    useScreenAspect = false;

                                    Banner.create(CropAndSetWallpaperActivity.this)
                                            .setText("Useful if your launcher provides wallpaper scrolling")
                                            .setColor(R.color.colorAccent)
                                            .show();
                                }
                                break;
                            default:
                                break;
                        }
                    }
                });
                applyWallpaperButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public final void onClick(View view) {
                        // Same crop request as the floating apply option, but it slides the bottom
                        // editing bar away instead.
                        cropImageView.getCroppedImageAsync();
                        YoYo.with(Techniques.SlideOutDown)
                                .duration(500)
                                .playOn(bottomEditingToolBar);
                    }
                });
                blurButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public final void onClick(View view) {
                        // The blur, greyscale and flip panels act as toggles: a second tap hides
                        // the open panel, and opening one hides the other two.
                        if (blurSeekBarContainer.getVisibility() == View.VISIBLE) {
                            blurSeekBarContainer.setVisibility(View.GONE);
                        } else {
                            flipControlsContainer.setVisibility(View.GONE);
                            greyscaleSeekBarContainer.setVisibility(View.GONE);
                            blurSeekBarContainer.setVisibility(View.VISIBLE);
                        }
                    }
                });
                greyscaleButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public final void onClick(View view) {
                        if (greyscaleSeekBarContainer.getVisibility() == View.VISIBLE) {
                            greyscaleSeekBarContainer.setVisibility(View.GONE);
                        } else {
                            blurSeekBarContainer.setVisibility(View.GONE);
                            flipControlsContainer.setVisibility(View.GONE);
                            greyscaleSeekBarContainer.setVisibility(View.VISIBLE);
                        }
                    }
                });
                flipButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public final void onClick(View view) {
                        if (flipControlsContainer.getVisibility() == View.VISIBLE) {
                            flipControlsContainer.setVisibility(View.GONE);
                        } else {
                            blurSeekBarContainer.setVisibility(View.GONE);
                            greyscaleSeekBarContainer.setVisibility(View.GONE);
                            flipControlsContainer.setVisibility(View.VISIBLE);
                        }
                    }
                });
                rotateButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public final void onClick(View view) {
                        // Always turns by -90 degrees, so four taps bring the image back to its
                        // starting orientation.
                        cropImageView.rotateImage(-90);
                    }
                });
                aspectRatioButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public final void onClick(View view) {
                        // Behaves the same as the floating aspect option, including the banner on
                        // switching to 1:1.
                        if (!useScreenAspect) {

                            applyScreenAspect();

                        } else {
                            cropImageView.setAspectRatio(1, 1);
                            useScreenAspect = false;
                            Banner.create(CropAndSetWallpaperActivity.this)
                                    .setText("Useful if your launcher provides wallpaper scrolling")
                                    .setColor(R.color.colorAccent)
                                    .show();

                        }
                    }
                });

                // Captured once, right after loading and before any blur, so it holds the
                // unblurred image. It assumes the loaded drawable is a BitmapDrawable.
                originalBitmap = ((BitmapDrawable) imageView.getDrawable().mutate()).getBitmap();

                blurSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                    @Override
                    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

                    }


                    @Override
                    public final void onStartTrackingTouch(SeekBar seekBar) {

                    }

                    @Override
                    public final void onStopTrackingTouch(SeekBar seekBar) {
                        // Blur is applied only when the finger lifts, not while dragging. The
                        // value is also kept for the final wallpaper, which gets the same
                        // strength.
                        blurAmount = seekBar.getProgress();
                        if (blurAmount == 0f) {
                            imageView.setImageBitmap(originalBitmap);
                        } else {
                            // Blurring works on a mutable ARGB_8888 copy, so originalBitmap is
                            // never passed to the blur and stays as loaded.
                            Bitmap blurBitmap = originalBitmap.copy(Bitmap.Config.ARGB_8888, true);
                            imageView.setImageBitmap(BitmapBlur.blur(CropAndSetWallpaperActivity.this,blurBitmap , blurAmount));
                        }
                    }
                });
                // Starting at 100 matches the initial saturation of 1, so an untouched bar means
                // full colour.
                greyscaleSeekBar.setProgress(100);
                greyscaleSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                    // Remembers the last chosen saturation so the next animation starts from what
                    // is already shown, not from full colour.
                    private float previousSaturation = 1f;

                    @Override
                    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

                    }


                    @Override
                    public final void onStartTrackingTouch(SeekBar seekBar) {

                    }

                    @Override
                    public final void onStopTrackingTouch(SeekBar seekBar) {
                        final float progressAsFloat = seekBar.getProgress();
                        ImageView tmp = imageView;
                        // Progress 0–100 becomes a factor 0–1; for example, a bar left at 40 gives
                        // 0.4.
                        float progress = progressAsFloat / 100;
                        // Animates from the previous factor to the new one over 500 ms, for
                        // example from 1.0 to 0.4, with the update listener given the matrix, the
                        // preview view and the target value.
                        ValueAnimator valueAnimator = ValueAnimator.ofFloat(previousSaturation, progress);
                        final ColorMatrix colorMatrix = new ColorMatrix();
                        valueAnimator.setDuration(500);
                        valueAnimator.addUpdateListener(new ColorMatrixUpdateListener(colorMatrix, tmp, progress));
                        valueAnimator.start();
                        previousSaturation = progress;
                        // Only the target value is stored for the wallpaper; the animation's
                        // intermediate values never reach it.
                        saturation = previousSaturation;
                    }
                });
                verticalFlipButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public final void onClick(View view) {
                        cropImageView.flipImageVertically();
                    }
                });
                horizontalFlipButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public final void onClick(View view) {
                        cropImageView.flipImageHorizontally();
                    }
                });
            }
        });
        // Runs before the image has loaded, so the frame starts at the screen ratio with
        // useScreenAspect true, and the first aspect toggle switches to square.
        applyScreenAspect();
        cropImageView.setOnCropImageCompleteListener(new CropImageView.OnCropImageCompleteListener() {
            @Override
            public final void a(CropImageView.CropResult result) {
                Bitmap crop = result.b;
                // Without a bitmap there is nothing to set, so the user is told and the activity
                // closes.
                if (crop == null) {
                    Toast.makeText(CropAndSetWallpaperActivity.this, "Unable to set wallpaper. Try again.", Toast.LENGTH_LONG).show();
                    finish();
                } else {
                    try {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                            // setPremultiplied exists only from API level 19 (KitKat), so the call
                            // is guarded by the SDK version.
                            crop.setPremultiplied(true);
                        }
                        Bitmap scaledBitmap;
                        if (useScreenAspect) {

                            // The frame already has the screen's ratio, so scaling to exact screen
                            // pixels keeps the proportions; on a 1080x1920 screen the crop becomes
                            // 1080x1920.
                            scaledBitmap = Bitmap.createScaledBitmap(crop,
                                    displayMetrics.widthPixels,
                                    displayMetrics.heightPixels,
                                    true);

                        } else {
                            // Square crop: scale to screen height on both sides
                            scaledBitmap = Bitmap.createScaledBitmap(crop,
                                    displayMetrics.heightPixels,
                                    displayMetrics.heightPixels,
                                    true);
                        }

                        // The scaled bitmap is redrawn onto itself through a saturation colour
                        // filter, so the greyscale choice is baked into the pixels that are set.
                        Canvas canvas = new Canvas(scaledBitmap);
                        Paint paint = new Paint();
                        ColorMatrix colorMatrix = new ColorMatrix();
                        // With saturation 1 the matrix leaves colours unchanged; with 0.4 each
                        // colour moves most of the way toward grey.
                        colorMatrix.setSaturation(saturation);
                        ColorMatrixColorFilter filter = new ColorMatrixColorFilter(colorMatrix);
                        paint.setColorFilter(filter);
                        canvas.drawBitmap(scaledBitmap, 0, 0, paint);
                        WallpaperManager instance = WallpaperManager.getInstance(CropAndSetWallpaperActivity.this);
                        // Drops the manager's cached copy of the current wallpaper before a new
                        // one is set.
                        instance.forgetLoadedWallpaper();
                        // The final blur is applied whenever blurAmount is above 0, as in the
                        // preview.
                        if (blurAmount > 0f) {
                            // Blur is applied after scaling, to the full-size bitmap, using the
                            // strength last chosen on the blur bar.
                            instance.setBitmap(BitmapBlur.blur(CropAndSetWallpaperActivity.this, scaledBitmap, blurAmount));
                        } else {
                            instance.setBitmap(scaledBitmap);
                        }

                    } catch (IOException e) {
                        e.printStackTrace();
                        Toast.makeText(CropAndSetWallpaperActivity.this, "Unable to set wallpaper. Try again.", Toast.LENGTH_LONG).show();
                        finish();
                    }

                    // After a successful set the activity closes, ending the editing session.
                    finish();
                }
            }
        });
    }

    // Locks the crop frame to the screen's width:height ratio, reduced by their gcd
    final void applyScreenAspect() {
        // For a 1080x1920 screen the gcd is 120, giving a 9:16 frame; the ratio is the same
        // whatever the resolution.
        int gcd = BigInteger.valueOf(displayMetrics.heightPixels)
                .gcd(BigInteger.valueOf(displayMetrics.widthPixels)).intValue();
        cropImageView.setAspectRatio(displayMetrics.widthPixels / gcd,
                displayMetrics.heightPixels / gcd);
        useScreenAspect = true;
    }
}
