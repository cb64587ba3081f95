package com.evvatec.wolpepper.interfaces;

/**
 * Told by WallpaperAdapter each time its last row binds, so the list can show or fetch more.
 */
public interface EndlessScrollable {
    void onLoadMore();
}
