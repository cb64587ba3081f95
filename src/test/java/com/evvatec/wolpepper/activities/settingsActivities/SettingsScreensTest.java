/*
 * Tests the settings screens as they are reached from the main activity's options menu. fromMenu
 * builds a main activity, selects a menu item and returns the intent it started, and that intent
 * is then used to build the target screen. One test edits the active Muzei list by swiping rows
 * away until it is empty. Another checks that the storage screen asks before discarding a change,
 * saves on the menu action, and shows default storage when the custom volume is missing. A third
 * checks the solid-colours item. Changes are read back through AppUtils and preferences.
 */
package com.evvatec.wolpepper.activities.settingsActivities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.evvatec.wolpepper.R;
import com.evvatec.wolpepper.Views;
import com.evvatec.wolpepper.activities.MainActivity;
import com.evvatec.wolpepper.activities.SolidColors;
import com.evvatec.wolpepper.utils.AppUtils;
import com.evvatec.wolpepper.utils.StoragePaths;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class SettingsScreensTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Each call builds a fresh MainActivity. getNextStartedActivity returns the intent the menu
     * item started, or null if it started none.
     */
    private static Intent fromMenu(int item) {
        MainActivity launcher = Robolectric.buildActivity(MainActivity.class).setup().get();
        launcher.onOptionsItemSelected(new RoboMenuItem(item));
        return shadowOf(launcher).getNextStartedActivity();
    }

    @Test
    public void activeListShowsItsImagesAndSwipesThemAway() throws Exception {
        // Two lists are made and only the second is active, so the edit screen must pick the
        // active list rather than the first one created.
        AppUtils.createMuzeiList(app, "Another", "", "", "", "", false);
        AppUtils.createMuzeiList(app, "Beach", "", "", "", "", true);
        // Both photos go into the active list, Beach, each with a date, an author and a link.
        AppUtils.addToActiveList(app, "photo-01", "1 March, 2017", "Ana Lima", "http://x/photo-01");
        AppUtils.addToActiveList(app, "photo-02", "2 March, 2017", "Ben Okafor", "http://x/photo-02");
        Intent intent = fromMenu(R.id.action_edit_active_list);
        // The intent names the active list in its list_name extra.
        assertEquals("Beach", intent.getStringExtra("list_name"));
        EditMuzeiListActivity edit = Robolectric.buildActivity(EditMuzeiListActivity.class, intent).setup().get();
        RecyclerView list = edit.findViewById(R.id.muzei_list_content);
        assertEquals(2, list.getAdapter().getItemCount());
        assertNotNull(Views.findText(edit, "Ana Lima"));

        // Swiping row 0 removes the first photo from the adapter, from the active-list membership
        // check, and from the author preferences, whose file name is the list name followed by the
        // base key.
        Views.swipe(list, 0);
        assertEquals(1, list.getAdapter().getItemCount());
        assertFalse(AppUtils.isInActiveList(app, "photo-01"));
        assertNull(app.getSharedPreferences("Beach" + app.getString(R.string.muzei_image_author_base_prefs_key), 0).getString("photo-01", null));
        // One photo remains, so the screen stays open.
        assertFalse(edit.isFinishing());

        // Lays the list out again, so the next swipe finds the row that is now at position 0.
        Views.relayout(list);
        Views.swipe(list, 0);
        // Removing the last photo finishes the screen with RESULT_OK and a result extra of 1. The
        // emptied list is also gone, so only one of the two lists is left.
        assertTrue(edit.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(edit).getResultCode());
        assertEquals(1, shadowOf(edit).getResultIntent().getIntExtra("result", -1));
        assertEquals(1, AppUtils.getMuzeiListNames(app).size());
    }

    @Test
    public void storageSettingsSaveOrDiscardTheChoice() {
        Intent intent = fromMenu(R.id.action_storage);
        StorageSettingsActivity settings = Robolectric.buildActivity(StorageSettingsActivity.class, intent).setup().get();
        // With nothing saved, the screen reports default storage and shows ROOT_DIR as the path.
        assertNotNull(Views.findText(settings, app.getString(R.string.current_using_default_storage)));
        assertNotNull(Views.findText(settings, app.getString(R.string.storage_path_string, StoragePaths.ROOT_DIR)));
        CheckBox defaultStorage = settings.findViewById(R.id.default_storage_switch);
        // The box starts disabled and the warning layout starts visible. setChecked changes the
        // box from code whether or not it is enabled.
        assertFalse(defaultStorage.isEnabled());
        assertEquals(View.VISIBLE, settings.findViewById(R.id.warning_layout).getVisibility());

        defaultStorage.setChecked(false);
        // Back with an unsaved change opens a confirmation dialog instead of finishing.
        settings.onBackPressed();
        MaterialDialog ask = (MaterialDialog) ShadowDialog.getLatestDialog();
        // The negative button keeps the screen open. A second back press followed by the positive
        // button finishes it, yet default storage is still selected, so that path discarded the
        // unchecked box.
        ask.getActionButton(DialogAction.NEGATIVE).performClick();
        assertFalse(settings.isFinishing());
        settings.onBackPressed();
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        assertTrue(settings.isFinishing());
        assertTrue(AppUtils.isDefaultStorageSelected(app));

        StorageSettingsActivity again = Robolectric.buildActivity(StorageSettingsActivity.class, intent).setup().get();
        ((CheckBox) again.findViewById(R.id.default_storage_switch)).setChecked(false);
        // The save menu action stores the unchecked box and finishes, so default storage is no
        // longer selected.
        again.onOptionsItemSelected(new RoboMenuItem(R.id.action_save));
        assertTrue(again.isFinishing());
        assertFalse(AppUtils.isDefaultStorageSelected(app));

        // The custom volume is missing: the screen shows default storage, and saving keeps it.
        StorageSettingsActivity gone = Robolectric.buildActivity(StorageSettingsActivity.class, intent).setup().get();
        // This third screen is built after custom storage was saved. It shows the box checked and
        // the ROOT_DIR path, and saving from it stores default storage again.
        assertTrue(((CheckBox) gone.findViewById(R.id.default_storage_switch)).isChecked());
        assertNotNull(Views.findText(gone, app.getString(R.string.storage_path_string, StoragePaths.ROOT_DIR)));
        gone.onOptionsItemSelected(new RoboMenuItem(R.id.action_save));
        assertTrue(AppUtils.isDefaultStorageSelected(app));
    }

    @Test
    public void menuOpensSolidColours() {
        // The solid-colours item starts SolidColors by explicit component.
        assertEquals(SolidColors.class.getName(), fromMenu(R.id.action_solid_colors).getComponent().getClassName());
    }
}
