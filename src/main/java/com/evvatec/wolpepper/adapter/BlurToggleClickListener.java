/*
 * Shows or hides a card's overlay of controls, choosing by whether the overlay is currently GONE.
 * Showing it blurs the card's blur view and fades the overlay in through BlurShowCallback. On the
 * first reveal since the flag was stored, it also runs a one-time tap-target tour on the Muzei
 * button. Hiding it removes the blur at once and fades the overlay out, and BlurHideCallback sets
 * GONE when the fade ends.
 */
package com.evvatec.wolpepper.adapter;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.FrameLayout;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.evvatec.wolpepper.R;
import com.evvatec.wolpepper.adapter.WallpaperAdapter.WallpaperViewHolder;
import jp.wasabeef.blurry.Blurry;

final class BlurToggleClickListener implements View.OnClickListener {

    final WallpaperAdapter adapter;

    final WallpaperViewHolder holder;

    BlurToggleClickListener(WallpaperAdapter adapter,
                            WallpaperViewHolder holder) {
        this.adapter = adapter;
        this.holder = holder;
    }

    @Override
    public final void onClick(View v) {
        // GONE is the hidden state that onBindViewHolder and BlurHideCallback both set, so this
        // test decides between revealing and hiding.
        if (holder.hiddenLayout.getVisibility() == View.GONE) {

            // The flag lives in the adapter's default preferences and is written only after the
            // tour is started, so the tour appears once until app data is cleared.
            if (!adapter.prefs.getBoolean("firstTimeInternalMuzeiControlView", false)) {
                Activity activity = (Activity) adapter.context;
                com.c.a.b_2 muzeiTarget = com.c.a.b_2.a(holder.addToMuzeiButton,
                        adapter.context.getString(R.string.muzei_button_tap_target_title),
                        adapter.context.getString(R.string.muzei_button_tap_target_desc));
                muzeiTarget.h = R.color.colorPrimary;
                muzeiTarget.c = 0.96F;
                muzeiTarget.i = R.color.white;
                muzeiTarget.t = 22;
                muzeiTarget.k = R.color.white;
                muzeiTarget.u = 18;
                muzeiTarget.l = R.color.colorPrimary;
                com.c.a.b_2 styledMuzeiTarget = muzeiTarget.a().a(Typeface.SANS_SERIF);
                styledMuzeiTarget.w = true;
                styledMuzeiTarget.x = false;
                styledMuzeiTarget.y = true;
                styledMuzeiTarget.z = false;
                styledMuzeiTarget.d = 60;
                com.c.a.d.a(activity, styledMuzeiTarget);
                adapter.prefs.edit().putBoolean("firstTimeInternalMuzeiControlView", true).commit();

            }

            // blur the card behind the revealed controls
            Blurry.with(adapter.context).radius(25).sampling(2).async().animate(250).onto(holder.blurView);


            // The 250 ms duration matches the blur animation, so both finish together.
            YoYo.with(Techniques.FadeIn)
                    .duration(250)
                    .onStart(new BlurShowCallback(this))
                    .playOn(holder.hiddenLayout);
        } else {
            // The blur is removed at once, while the overlay keeps fading for 250 ms.
            Blurry.delete(holder.blurView);
            YoYo.with(Techniques.FadeOut)
                    .duration(250)
                    .onEnd(new BlurHideCallback(this))
                    .playOn(holder.hiddenLayout);
        }
    }

}
