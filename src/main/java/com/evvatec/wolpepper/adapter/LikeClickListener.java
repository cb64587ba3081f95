/*
 * Changes the like state of a card's photo on tap. It pulses the heart, then for a signed-in user
 * runs the adapter's LikeTask: DELETE if the application already records the photo as liked, POST
 * otherwise. It flips the heart icon at once, without waiting for the reply.
 */
package com.evvatec.wolpepper.adapter;

import android.app.Activity;
import android.view.View;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.evvatec.wolpepper.R;
import com.evvatec.wolpepper.adapter.WallpaperAdapter.WallpaperViewHolder;
import com.evvatec.wolpepper.utils.AppUtils;
import com.evvatec.wolpepper.wolpepper;

final class LikeClickListener implements View.OnClickListener {

    final WallpaperAdapter adapter;

    final WallpaperViewHolder holder;

    /**
     * The adapter position captured at bind time; LikeTask uses it to find the wallpaper to
     * update.
     */
    final int position;

    LikeClickListener(WallpaperAdapter adapter,
                      WallpaperViewHolder holder, int position) {
        this.adapter = adapter;
        this.holder = holder;
        this.position = position;
    }

    @Override
    public final void onClick(View v) {
        YoYo.with(Techniques.Pulse)
                .duration(500)
                .playOn(holder.likeButton);
        // A signed-out user gets only the pulse and a prompt; no request is sent.
        if (!AppUtils.isUserSignedIn(adapter.context)) {
            com.e.a.b_2.a((Activity) adapter.context)
                    .c(R.color.fab_orange_bright)
                    .a(adapter.context.getString(R.string.sign_in_to_like_title))
                    .b(adapter.context.getString(R.string.sign_in_to_like_desc))
                    .b();
        } else {
            String photoId = adapter.wallpapers.get(position).id;
            if (((wolpepper) ((Activity) adapter.context).getApplication())
                    .isLiked(photoId)) { // true if the photo is liked
                // The position is passed as a string because LikeTask takes String parameters, and
                // LikeTask parses it back with Integer.parseInt.
                adapter.new LikeTask().execute(photoId, "DELETE", position + "");
                holder.likeButton.setImageResource(R.drawable.ic_favorite_border_white_24dp);
            } else {
                adapter.new LikeTask().execute(photoId, "POST", position + "");
                holder.likeButton.setImageResource(R.drawable.ic_favorite_white_24dp);
            }
        }
    }

}
