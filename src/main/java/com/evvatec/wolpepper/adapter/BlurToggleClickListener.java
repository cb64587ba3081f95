package com.evvatec.wolpepper.adapter;

import a.a.a.a_2$a_3$1;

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

/**
 * Reveals the hidden controls when they are GONE and hides them otherwise. The hide step's GONE at
 * the end of the fade is what switches the next click back to the reveal branch.
 */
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
        if (holder.hiddenLayout.getVisibility() == View.GONE) {

            // A one-time tour of the muzei button. The flag is committed right after it is shown.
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
            a.a.a.a_2.a_3 blurrer = a.a.a.a_2.a(adapter.context);
            blurrer.b.c = 25;
            blurrer.b.d = 2;
            blurrer.c = true;
            blurrer.d = true;
            blurrer.e = 250;
            FrameLayout container = holder.blurView;
            // The size comes from the container's last measure pass.
            blurrer.b.a = container.getMeasuredWidth();
            blurrer.b.b = container.getMeasuredHeight();

            // c is set true just above, so this is the branch taken.
            if (blurrer.c) {
                a.a.a.a.c_2 blurTask = new a.a.a.a.c_2(container,
                        blurrer.b, new a_2$a_3$1(blurrer, container));
                a.a.a.a.c_2.a_5.execute(new a.a.a.a.c_2$1(blurTask));
            } else {
                Resources res = blurrer.a_5.getResources();
                a.a.a.a.b_2 options = blurrer.b;

                // Destroying the cache right after enabling it drops any stale bitmap, so
                // getDrawingCache captures the current content.
                container.setDrawingCacheEnabled(true);
                container.destroyDrawingCache();
                container.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_LOW);
                Bitmap source = container.getDrawingCache();
                Bitmap blurred = a.a.a.a.a_2.a(container.getContext(), source, options);
                source.recycle();

                blurrer.a(container, new BitmapDrawable(res, blurred));
            }


            // The layout is still GONE here. BlurShowCallback makes it visible when the fade
            // starts.
            YoYo.with(Techniques.FadeIn)
                    .duration(250)
                    .onStart(new BlurShowCallback(this))
                    .playOn(holder.hiddenLayout);
        } else {
            // Visibility switches to GONE only when the fade ends, so the fade-out can be seen.
            a.a.a.a_2.a(holder.blurView);
            YoYo.with(Techniques.FadeOut)
                    .duration(250)
                    .onEnd(new BlurHideCallback(this))
                    .playOn(holder.hiddenLayout);
        }
    }

}
