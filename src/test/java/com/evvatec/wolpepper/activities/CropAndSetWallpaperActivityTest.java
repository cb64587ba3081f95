/*
 * Drives the crop-and-set screen with an image whose left half is red and right half blue, so the
 * colour at a point shows how the preview is turned or flipped. Each test passes the image path in
 * the setWallPaper extra and waits until the background load sets imageView. It then works the
 * buttons and seek bars and checks the preview pixels, the wallpaper WallpaperManager stored, or
 * the latest toast. The expected 320x470 size is Robolectric's default screen.
 */
package com.evvatec.wolpepper.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.WallpaperManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.view.View;
import android.widget.SeekBar;

import com.evvatec.wolpepper.Background;
import com.evvatec.wolpepper.R;
import com.evvatec.wolpepper.Views;
import com.evvatec.wolpepper.utils.BitmapBlur;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * Native graphics mode makes Bitmap and Canvas draw real pixels, which every colour check here
 * depends on.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CropAndSetWallpaperActivityTest {

    /** A 300x200 PNG, red on the left half and blue on the right. */
    private static String writeImage() throws Exception {
        Bitmap image = Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888);
        image.eraseColor(Color.RED);
        // Columns 150 to 299 turn blue, so x 149 is the last red column; the blur check reads
        // exactly that column.
        for (int x = 150; x < 300; x++) for (int y = 0; y < 200; y++) image.setPixel(x, y, Color.BLUE);
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            image.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file.getAbsolutePath();
    }

    private static CropAndSetWallpaperActivity start() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CropAndSetWallpaperActivity.class)
                .putExtra("setWallPaper", writeImage());
        ActivityController<CropAndSetWallpaperActivity> controller =
                Robolectric.buildActivity(CropAndSetWallpaperActivity.class, intent).setup();
        return controller.get();
    }

    private static Bitmap shown(CropAndSetWallpaperActivity activity) {
        // The bitmap object the crop view displays. The blur checks read it in image coordinates
        // and compare it by identity.
        return ((BitmapDrawable) activity.cropImageView.getmImageView().getDrawable()).getBitmap();
    }

    /** Whether the crop view shows red (the image's left half) dx, dy from its centre more than blue. */
    private static boolean redAt(CropAndSetWallpaperActivity activity, int dx, int dy) {
        View view = activity.cropImageView.getmImageView();
        // Drawing the view itself, rather than reading its bitmap, includes the turn and flip the
        // view applies. A positive dx is to the right of centre and a positive dy is below it.
        Bitmap screen = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(screen));
        int pixel = screen.getPixel(view.getWidth() / 2 + dx, view.getHeight() / 2 + dy);
        return Color.red(pixel) > Color.blue(pixel);
    }

    private static void release(SeekBar bar, int progress) {
        // setProgress does not call onStopTrackingTouch, so the registered listener is called by
        // hand, as if a finger were lifted at this progress.
        bar.setProgress(progress);
        shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
    }

    private static Bitmap wallpaper() throws Exception {
        // Reads back what WallpaperManager stored; null means no system wallpaper was set.
        ParcelFileDescriptor file = WallpaperManager.getInstance(RuntimeEnvironment.getApplication())
                .getWallpaperFile(WallpaperManager.FLAG_SYSTEM);
        if (file == null) return null;
        try (ParcelFileDescriptor closing = file) {
            return BitmapFactory.decodeFileDescriptor(file.getFileDescriptor());
        }
    }

    @Test
    public void editsTheImageAndSetsItAsWallpaper() throws Exception {
        final CropAndSetWallpaperActivity activity = start();
        // imageView is non-null once the background image load has finished.
        Background.waitFor(() -> activity.imageView != null);
        assertTrue(redAt(activity, -30, 0));
        assertFalse(redAt(activity, 30, 0));

        // The red left half moves below the centre, a quarter turn counter-clockwise. The
        // right-rotate option then brings red back to the left.
        activity.findViewById(R.id.rotate_button).performClick();
        assertTrue(redAt(activity, 0, 30));
        assertFalse(redAt(activity, 0, -30));
        activity.findViewById(R.id.fab_option_rotate_right).performClick();
        assertTrue(redAt(activity, -30, 0));
        // The horizontal flip puts red on the right and the flip button undoes it. The last rotate
        // leaves red below the centre for the checks that follow.
        activity.findViewById(R.id.fab_option_flip_horizontal).performClick();
        assertFalse(redAt(activity, -30, 0));
        activity.findViewById(R.id.horizontal_flip_button).performClick();
        assertTrue(redAt(activity, -30, 0));
        activity.findViewById(R.id.rotate_button).performClick();

        // One panel at a time; the same button closes its panel.
        View blurPanel = activity.findViewById(R.id.blur_seek_bar_container);
        View greyPanel = activity.findViewById(R.id.greyscale_seek_bar_container);
        View flipPanel = activity.findViewById(R.id.flip_controls_container);
        activity.findViewById(R.id.blur_button).performClick();
        assertEquals(View.VISIBLE, blurPanel.getVisibility());
        activity.findViewById(R.id.flip_button).performClick();
        assertEquals(View.GONE, blurPanel.getVisibility());
        assertEquals(View.VISIBLE, flipPanel.getVisibility());
        activity.findViewById(R.id.greyscale_button).performClick();
        assertEquals(View.GONE, flipPanel.getVisibility());
        assertEquals(View.VISIBLE, greyPanel.getVisibility());
        activity.findViewById(R.id.greyscale_button).performClick();
        assertEquals(View.GONE, greyPanel.getVisibility());

        SeekBar blurBar = activity.findViewById(R.id.blur_seek_bar);
        // With progress 10 the last red column takes in blue from x 150. shown returns the bitmap
        // itself, so these coordinates are the image's and ignore the turn.
        release(blurBar, 10);
        int edge = shown(activity).getPixel(149, 100);
        assertNotEquals(Color.RED, edge);
        assertTrue(Color.blue(edge) > 0);
        // The blurred preview keeps the turn: red below, blue above.
        assertTrue(redAt(activity, 0, 60));
        assertFalse(redAt(activity, 0, -60));
        // A decoded file is immutable; the blur works on copies of it.
        Bitmap decoded = BitmapFactory.decodeFile(new File(activity.getCacheDir(), "photo.png").getPath());
        assertNotEquals(Color.RED, BitmapBlur.blur(activity, decoded, 10).getPixel(149, 100));
        // Progress 0 brings back the very originalBitmap object rather than a copy, and the turn
        // still shows.
        release(blurBar, 0);
        assertSame(activity.originalBitmap, shown(activity));
        assertTrue(redAt(activity, 0, 60));
        // A blur of 5 stays applied for the rest of this test.
        release(blurBar, 5);

        release((SeekBar) activity.findViewById(R.id.greyscale_seek_bar), 0);
        // Idling 600 ms lets the saturation animation run to its end, so the saturation reads
        // exactly 0.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        assertNotNull(activity.imageView.getColorFilter());
        assertEquals(0f, activity.saturation, 0f);

        // Square, with its banner, then back to the screen ratio (320x470 reduces to 32:47).
        activity.findViewById(R.id.aspect_ratio_button).performClick();
        // The aspect button switches to square, clears useScreenAspect and shows a banner, found
        // here by its text. The aspect option switches back to the screen ratio.
        assertFalse(activity.useScreenAspect);
        assertNotNull(Views.findText(activity, "Useful if your launcher provides wallpaper scrolling"));
        activity.findViewById(R.id.fab_option_aspect_ratio).performClick();
        assertTrue(activity.useScreenAspect);

        activity.findViewById(R.id.apply_wallpaper_button).performClick();
        // The activity finishing is taken as the sign that the wallpaper has been stored.
        Background.waitFor(activity::isFinishing);
        Bitmap set = wallpaper();
        assertEquals(320, set.getWidth());
        assertEquals(470, set.getHeight());
        // (10, 235) is on the left edge at mid height. With saturation 0, its red and green
        // channels stay within 8 of each other.
        int pixel = set.getPixel(10, 235);
        assertEquals(Color.red(pixel), Color.green(pixel), 8);
        // Turned as shown: the grey of red below, of blue above.
        assertTrue(Color.red(set.getPixel(160, 420)) > Color.red(set.getPixel(160, 50)) + 20);
    }

    @Test
    public void squareCropIsScaledToTheScreenHeight() throws Exception {
        final CropAndSetWallpaperActivity activity = start();
        Background.waitFor(() -> activity.imageView != null);
        activity.findViewById(R.id.aspect_ratio_button).performClick();
        // A square crop is scaled so its side equals the screen height of 470, giving a 470x470
        // wallpaper.
        activity.findViewById(R.id.fab_option_apply_crop).performClick();
        Background.waitFor(activity::isFinishing);
        assertEquals(470, wallpaper().getWidth());
        assertEquals(470, wallpaper().getHeight());
    }

    @Test
    public void imageThatDoesNotLoadOnlyTellsTheUser() throws Exception {
        // A text file that BitmapFactory cannot decode, so the load fails and the activity is
        // expected to finish with the failure toast.
        File text = new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo.txt");
        Files.write(text.toPath(), "not an image".getBytes());
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CropAndSetWallpaperActivity.class)
                .putExtra("setWallPaper", text.getAbsolutePath());
        final CropAndSetWallpaperActivity activity = Robolectric.buildActivity(CropAndSetWallpaperActivity.class, intent).setup().get();
        Background.waitFor(activity::isFinishing);
        assertEquals("Unable to set wallpaper. Try again.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void cropWithoutBitmapOnlyTellsTheUser() throws Exception {
        // The image load is held back, so the crop view has no bitmap to crop.
        List<Runnable> held = new ArrayList<>();
        // overrideExecutor queues each AsyncTask's work in held instead of running it, so the test
        // decides what runs.
        ShadowPausedAsyncTask.overrideExecutor(held::add);
        final CropAndSetWallpaperActivity activity = start();
        activity.cropImageView.getCroppedImageAsync();
        // Task 1 is the crop queued by getCroppedImageAsync. Task 0 never runs, which leaves the
        // crop view without a bitmap.
        held.get(1).run();
        Background.waitFor(activity::isFinishing);
        assertEquals("Unable to set wallpaper. Try again.", ShadowToast.getTextOfLatestToast());
        // Nothing was stored, so the failed crop left the wallpaper unset.
        assertNull(wallpaper());
    }
}
