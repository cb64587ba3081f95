/*
 * Opens MainWallpapersActivity for a tapped card. It packs the wallpaper's fields into intent
 * extras, together with the formatted date, the liked state held by the application and the simple
 * class name of the launching activity.
 */
package com.evvatec.wolpepper.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.evvatec.wolpepper.activities.MainWallpapersActivity;
import com.evvatec.wolpepper.models.Wallpaper;
import com.evvatec.wolpepper.wolpepper;

final class OpenDetailClickListener implements View.OnClickListener {

    final WallpaperAdapter adapter;

    final Wallpaper wallpaper;

    final String createdAt;

    OpenDetailClickListener(WallpaperAdapter adapter,
                            Wallpaper wallpaper, String createdAt) {
        this.adapter = adapter;
        this.wallpaper = wallpaper;
        this.createdAt = createdAt;
    }

    @Override
    public final void onClick(View v) {
        Intent intent = new Intent(adapter.context, MainWallpapersActivity.class);
        // The keys do not follow the field names: for example, "full" carries name and
        // "total_likes" carries fileSize, so the key, not the field, decides where each value
        // lands.
        intent.putExtra("html", wallpaper.sourceUrl);
        intent.putExtra("id", wallpaper.id);
        intent.putExtra("raw", wallpaper.authorUrl);
        intent.putExtra("full", wallpaper.name);
        intent.putExtra("regular", wallpaper.thumbnailUrl);
        intent.putExtra("created_at", createdAt);
        intent.putExtra("name", wallpaper.author);
        intent.putExtra("profile_image", wallpaper.category);
        intent.putExtra("username", wallpaper.tags);
        intent.putExtra("total_photos", wallpaper.height);
        intent.putExtra("total_likes", wallpaper.fileSize);
        intent.putExtra("total_collections", wallpaper.width);
        intent.putExtra("profile", wallpaper.color);
        intent.putExtra("bio", wallpaper.license);
        intent.putExtra("location", wallpaper.description);
        // The liked state comes from the application object at tap time, not from the wallpaper.
        intent.putExtra("liked_by_user", ((wolpepper) ((Activity) adapter.context).getApplication())
                .isLiked(wallpaper.id));
        // This is the simple class name of the context, which must be an Activity for the cast
        // above to work.
        intent.putExtra("activity_name", adapter.context.getClass().getSimpleName());
        adapter.context.startActivity(intent);
    }

}
