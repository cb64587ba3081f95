/*
 * Launches the Muzei app if it is installed; otherwise it opens the app's store page, preferring
 * the market scheme and falling back to the web page when nothing handles that scheme.
 */
package com.evvatec.wolpepper.adapter;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

final class OpenMuzeiClickListener implements View.OnClickListener {

    final WallpaperAdapter adapter;

    OpenMuzeiClickListener(WallpaperAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public final void onClick(View v) {
        Intent i = adapter.context.getPackageManager().getLaunchIntentForPackage("net.nurik.roman.muzei");
        // getLaunchIntentForPackage returns null when the package is missing or has no launcher
        // entry.
        if (i == null) {
            i = new Intent(Intent.ACTION_VIEW);
            i.setData(Uri.parse("market://details?id=net.nurik.roman.muzei"));
            if (i.resolveActivity(adapter.context.getPackageManager()) == null) {
                i.setData(Uri.parse("https://play.google.com/store/apps/details?id=net.nurik.roman.muzei"));
            }
        }
        // FLAG_ACTIVITY_NEW_TASK lets startActivity work even when the context is not an Activity.
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        adapter.context.startActivity(i);
        com.e.a.b_2.a();
    }

}
