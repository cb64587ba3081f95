/*
 * Lets the user choose between default storage and a second external volume for saved wallpapers,
 * and keeps the choice as a boolean in a private preferences file. onCreate loads that choice into
 * the checkbox and probes for a mounted second volume through isCustomStorageAvailable. When no
 * such volume exists, it falls back to default storage. Toggling the checkbox only updates the
 * path and status texts; nothing is stored until the save menu item writes the checkbox state and
 * closes the screen. Pressing back asks whether to discard, so leaving that way never writes the
 * preference.
 */
package com.evvatec.wolpepper.activities.settingsActivities;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.content.ContextCompat;
import android.support.v4.os.EnvironmentCompat;
import android.support.v4.widget.CompoundButtonCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.evvatec.wolpepper.R;
import com.evvatec.wolpepper.utils.StoragePaths;

import java.io.File;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * The lint suppression covers the commit calls, which write synchronously, so the value is stored
 * before the activity closes.
 */
@SuppressLint("ApplySharedPref")
public class StorageSettingsActivity extends AppCompatActivity {
    /**
     * Opened in onCreate; its storage-type flag is true for default storage, and true is also the
     * value read when the key is missing.
     */
    private SharedPreferences preferences;
    private TextView currentStorageTypeView, storagePathView;
    private CheckBox defaultStorageSwitch;
    /**
     * Absolute path of the last getExternalFilesDirs entry, set in onCreate only when a second
     * mounted volume was found; otherwise it stays null.
     */
    private String customStoragePath;

    // Enables the storage switch only when a second, mounted external storage exists
    @SuppressLint("NewApi")
    private boolean isCustomStorageAvailable(){
        boolean available = true;

        // getExternalFilesDirs returns one entry per volume, with the primary volume first, and an
        // entry can be null when its volume is unavailable. The last entry is treated as the
        // custom volume; with internal storage plus a mounted card, two non-null entries come back
        // and the card's entry is checked.
        File[] storages = getExternalFilesDirs("/WolPeppers");
        if (storages.length > 1 && storages[storages.length - 1] != null){
            String state = EnvironmentCompat.getStorageState(storages[storages.length - 1].getAbsoluteFile());
            if (state.equals(Environment.MEDIA_MOUNTED)){
                defaultStorageSwitch.setEnabled(true);
            } else {
                defaultStorageSwitch.setEnabled(false);
                available = false;
            }
        } else {
            defaultStorageSwitch.setEnabled(false);
            available = false;
        }

        return available;
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping the base context lets the Calligraphy library apply its font settings to views
        // inflated by this activity.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    public void onBackPressed() {
        // Back never closes the screen directly. Discard finishes without touching the preference,
        // so any toggle is lost, while Keep editing only dismisses the dialog.
        new MaterialDialog.Builder(this)
                .content(getString(R.string.exit_without_saving))
                .positiveText(getString(R.string.discard_changes))
                .negativeText(getString(R.string.keep_editing))
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public final void onClick(MaterialDialog dialog, DialogAction which) {
                        finish();
                    }
                })
                .onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public final void onClick(MaterialDialog dialog, DialogAction which) {
                        dialog.dismiss();
                    }
                })
                .show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_storage_settings);

        storagePathView = (TextView) findViewById(R.id.storage_path_text_view);
        currentStorageTypeView = (TextView) findViewById(R.id.currently_using_storage_type_desc_text_view);
        defaultStorageSwitch = (CheckBox) findViewById(R.id.default_storage_switch);

        CompoundButtonCompat.setButtonTintList(defaultStorageSwitch, ContextCompat.getColorStateList(this, R.color.storage_check_box_color_state_list));

        preferences = getSharedPreferences(getString(R.string.storage_preference_base_key), MODE_PRIVATE);

        boolean defaultStorageEnabled = preferences.getBoolean(getString(R.string.storage_type_pref_key), true);
        // The listener is attached only at the end of onCreate, so the setChecked calls made
        // before that do not run it.
        defaultStorageSwitch.setChecked(defaultStorageEnabled);
        currentStorageTypeView.setText(defaultStorageEnabled ? getString(R.string.current_using_default_storage) :
                getString(R.string.current_using_custom_storage));

        if (isCustomStorageAvailable()){
            // Queries the volumes again and uses the last entry's path, or the first entry's path
            // if the last one is now null.
            File[] storages = getExternalFilesDirs("/WolPeppers");
            customStoragePath = storages.length > 1 && storages[storages.length - 1] != null ?
                    storages[storages.length - 1].getAbsolutePath() : storages[0].getAbsolutePath();

            findViewById(R.id.custom_storage_location_layout).setVisibility(View.VISIBLE);
            findViewById(R.id.warning_layout).setVisibility(View.GONE);
        } else {
            findViewById(R.id.warning_layout).setVisibility(View.VISIBLE);
            // Custom storage was chosen but is gone. Clearing the whole file, not just this key,
            // makes the next read fall back to default, and this screen shows default storage too,
            // so that saving cannot choose the missing volume again.
            if (!defaultStorageEnabled) preferences.edit().clear().commit();
            // Resetting the local flag matters for the path text below, which would otherwise
            // format customStoragePath, still null on this branch.
            defaultStorageEnabled = true;
            defaultStorageSwitch.setChecked(true);
            currentStorageTypeView.setText(getString(R.string.current_using_default_storage));
        }

        storagePathView.setText(defaultStorageEnabled ? getString(R.string.storage_path_string, StoragePaths.ROOT_DIR) :
                getString(R.string.storage_path_string, customStoragePath));

        defaultStorageSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Checked means default storage. The preference is written later, by the save
                // item.
                if (isChecked){
                    storagePathView.setText(getString(R.string.storage_path_string, StoragePaths.ROOT_DIR));
                    currentStorageTypeView.setText(getString(R.string.current_using_default_storage));
                } else {
                    storagePathView.setText(getString(R.string.storage_path_string, customStoragePath));
                    currentStorageTypeView.setText(getString(R.string.current_using_custom_storage));

                    // Re-probes the volume, so the checkbox is disabled if the volume was
                    // unmounted since onCreate.
                    isCustomStorageAvailable();
                }
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.save_settings_menu, menu);
        return true;
    }

    @Override
    @SuppressLint("ApplySharedPref")
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()){
            case R.id.action_save:
                // Stores what the checkbox shows: true for default storage, false for the custom
                // volume.
                preferences.edit().putBoolean(getString(R.string.storage_type_pref_key),
                        defaultStorageSwitch.isChecked()).commit();
                finish();
                break;
        }

        return super.onOptionsItemSelected(item);
    }
}
