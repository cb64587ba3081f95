/*
 * Wipes the app's private preference store when a broadcast reports external media removed,
 * ejected or unmounted; other actions do nothing.
 */
package com.evvatec.wolpepper.utils.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.evvatec.wolpepper.R;

public class GeneralReceiver extends BroadcastReceiver {
    /**
     * Clears every entry in the private preferences file named by a string resource.
     */
    private static void clearPreferences(Context context) {

        SharedPreferences.Editor editor = context.getSharedPreferences(context.getString(R.string.storage_preference_base_key), Context.MODE_PRIVATE).edit();
        editor.clear();
        // apply commits in memory at once and writes to disk in the background, so onReceive
        // returns without waiting.
        editor.apply();
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        switch (intent.getAction()) {
            case Intent.ACTION_MEDIA_BAD_REMOVAL:
                clearPreferences(context);
                break;
            case Intent.ACTION_MEDIA_EJECT:
                clearPreferences(context);
                break;
            case Intent.ACTION_MEDIA_REMOVED:
                clearPreferences(context);
                break;
            case Intent.ACTION_MEDIA_UNMOUNTED:
                clearPreferences(context);
                break;
        }
    }
}
