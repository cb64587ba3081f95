/*
 * Drives the solid-colour screen under Robolectric with native graphics, so the bitmaps written to
 * disk and to the wallpaper manager hold real pixels that can be decoded and checked. The first
 * test is one session run in order. The ad request is made, a colour is picked through the chooser
 * dialog, and then set, download and share each act on that colour. A last share runs against a
 * media store whose insert returns null. The second test sets the custom-storage preference and
 * the ads-removed flag before the activity is built.
 */
package com.evvatec.wolpepper.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.WallpaperManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.view.View;

import com.afollestad.materialdialogs.color.ColorChooserDialog;
import com.evvatec.wolpepper.R;
import com.evvatec.wolpepper.Views;
import com.evvatec.wolpepper.utils.AppUtils;
import com.evvatec.wolpepper.utils.StoragePaths;
import com.evvatec.wolpepper.wolpepper;
import com.google.android.gms.ads.AdView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowContentResolver;

import java.io.File;
import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SolidColorsTest {
    /**
     * The test application, cast to the app's own class so that fields such as adsRemoved can be
     * set directly.
     */
    private final wolpepper app = (wolpepper) RuntimeEnvironment.getApplication();

    /**
     * Lists the .jpg files directly inside the folder. listFiles returns null when the folder does
     * not exist, and that null is mapped to an empty array, so a count of zero can be asserted
     * before anything has been saved.
     */
    private static File[] jpegs(File folder) {
        File[] files = folder.listFiles((dir, name) -> name.endsWith(".jpg"));
        return files == null ? new File[0] : files;
    }

    /**
     * Reads the private request field of the ad view by reflection. The tests treat a non-null
     * value as an ad load having started and null as no load.
     */
    private static Object adRequest(SolidColors activity) throws Exception {
        Field request = AdView.class.getDeclaredField("request");
        request.setAccessible(true);
        return request.get(activity.findViewById(R.id.adView));
    }

    @Test
    public void pickedColourIsSavedSharedAndSetAsWallpaper() throws Exception {
        // setup() takes the activity through create, start and resume, so its views, including the
        // ad view, are in place.
        SolidColors activity = Robolectric.buildActivity(SolidColors.class).setup().get();
        assertNotNull(adRequest(activity));
        activity.findViewById(R.id.color_picker).performClick();
        // Runs the work posted on the main looper, so the chooser fragment is attached before it
        // is looked up by its tag.
        shadowOf(Looper.getMainLooper()).idle();
        ColorChooserDialog chooser = (ColorChooserDialog) activity.getSupportFragmentManager().findFragmentByTag("[MD_COLOR_CHOOSER]");
        assertNotNull(chooser);
        // Calls the dialog callback directly instead of tapping a swatch. 0xFF8BC34A is opaque
        // with red 0x8B, green 0xC3 and blue 0x4A, so the hex the activity keeps drops the alpha
        // byte and reads #8BC34A.
        activity.onColorSelection(chooser, 0xFF8BC34A);
        assertEquals("#8BC34A", activity.selectedColorHex);
        assertEquals(0xFF8BC34A, ((ColorDrawable) activity.findViewById(R.id.solid_wallpaper).getBackground()).getColor());

        // A fresh install: "set" makes the folder that "download" would.
        File folder = new File(StoragePaths.SOLID_COLOR_DIR);
        // Zero files before set shows that the folder is empty or absent.
        assertEquals(0, jpegs(folder).length);
        activity.findViewById(R.id.set).performClick();
        // Exactly one jpg exists after set, which shows that set writes a file as well as setting
        // the wallpaper.
        assertEquals(1, jpegs(folder).length);
        assertNotNull(Views.findText(activity, activity.getString(R.string.solid_color_set_desc)));
        // Reads back the system wallpaper that the set button stored. Try-with-resources closes
        // the descriptor.
        try (ParcelFileDescriptor file = WallpaperManager.getInstance(activity).getWallpaperFile(WallpaperManager.FLAG_SYSTEM)) {
            Bitmap wallpaper = BitmapFactory.decodeFileDescriptor(file.getFileDescriptor());
            // Checks only the red channel of one pixel, 0x8B (139), with a tolerance of 6 to allow
            // for lossy encoding.
            assertEquals(0x8B, Color.red(wallpaper.getPixel(5, 5)), 6);
        }

        activity.findViewById(R.id.dowload).performClick();
        // Download adds a second jpg instead of reusing the file that set created, so the folder
        // now holds 2, and every saved file is checked for the same red.
        assertEquals(2, jpegs(folder).length);
        assertNotNull(Views.findText(activity, activity.getString(R.string.solid_color_save_desc)));
        for (File saved : jpegs(folder)) {
            assertEquals(0x8B, Color.red(BitmapFactory.decodeFile(saved.getPath()).getPixel(5, 5)), 6);
        }

        activity.findViewById(R.id.share).performClick();
        // Share starts a chooser, and the actual send intent is the EXTRA_INTENT carried inside
        // it.
        Intent share = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("Color : #8BC34A"));

        // A media store that refuses the image: nothing is shared, and the user is told.
        ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, new ContentProvider() {
            public boolean onCreate() { return true; }
            // Only insert matters here. The other members just fill in ContentProvider's abstract
            // methods.
            public Cursor query(Uri uri, String[] columns, String selection, String[] args, String order) { return null; }
            public String getType(Uri uri) { return null; }
            // Returning null from insert is the refusal: the share path gets no Uri for the image.
            public Uri insert(Uri uri, ContentValues values) { return null; }
            public int delete(Uri uri, String selection, String[] args) { return 0; }
            public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
        });
        activity.findViewById(R.id.share).performClick();
        // After the failed insert no activity is started, and the generic error text is shown
        // instead.
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertNotNull(Views.findText(activity, activity.getString(R.string.something_went_wrong_description)));
    }

    @Test
    public void customStorageAndRemovedAdsAreHonoured() throws Exception {
        // Writes false under the storage type key, which the test relies on to select custom
        // storage. The download below then lands under the custom path.
        app.getSharedPreferences(app.getString(R.string.storage_preference_base_key), 0).edit()
                .putBoolean(app.getString(R.string.storage_type_pref_key), false).commit();
        // With adsRemoved true, no ad request is made and the ad view is set to GONE.
        app.adsRemoved = true;
        SolidColors activity = Robolectric.buildActivity(SolidColors.class).setup().get();
        assertNull(adRequest(activity));
        assertEquals(View.GONE, activity.findViewById(R.id.adView).getVisibility());
        activity.findViewById(R.id.dowload).performClick();
        // The file lands under getCustomStoragePath plus SolidColorPeppers rather than under
        // SOLID_COLOR_DIR.
        assertEquals(1, jpegs(new File(AppUtils.getCustomStoragePath(app) + "/SolidColorPeppers/")).length);
    }
}
