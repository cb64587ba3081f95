/*
 * Sends media broadcasts to the receiver registered from the manifest and checks the storage
 * preferences. Each of the four removal actions clears them, while a mount action leaves them as
 * they are.
 */
package com.evvatec.wolpepper.utils.receivers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;

import com.evvatec.wolpepper.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class GeneralReceiverTest {
    private final Context context = RuntimeEnvironment.getApplication();

    private SharedPreferences storagePrefs() {
        return context.getSharedPreferences(context.getString(R.string.storage_preference_base_key), Context.MODE_PRIVATE);
    }

    private void broadcast(String action) {
        // Writes one entry before every broadcast, so that clearing or keeping it can be seen.
        storagePrefs().edit().putBoolean("storage_type", false).commit();
        // Robolectric registers the manifest's receiver with its actions but drops the file scheme,
        // so the broadcast carries no data Uri here.
        context.sendBroadcast(new Intent(action));
        // The broadcast is delivered on the main looper, so idling it lets the receiver run before
        // the check.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void mediaRemovalClearsStorageSettings() {
        // The entry is written again before each action, so each action alone must leave the file
        // empty.
        for (String action : new String[]{Intent.ACTION_MEDIA_EJECT, Intent.ACTION_MEDIA_BAD_REMOVAL,
                Intent.ACTION_MEDIA_REMOVED, Intent.ACTION_MEDIA_UNMOUNTED}) {
            broadcast(action);
            assertTrue(action, storagePrefs().getAll().isEmpty());
        }
    }

    @Test
    public void otherMediaActionKeepsStorageSettings() {
        broadcast(Intent.ACTION_MEDIA_MOUNTED);
        // The single entry written before the broadcast is still there.
        assertEquals(1, storagePrefs().getAll().size());
    }
}
