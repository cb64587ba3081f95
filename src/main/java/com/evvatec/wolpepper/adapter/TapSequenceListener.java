/*
 * Listener set on the adapter's first-launch tap sequence; both of its callbacks are empty, so the
 * sequence's events trigger nothing here.
 */
package com.evvatec.wolpepper.adapter;

final class TapSequenceListener implements com.c.a.c_2.a_2 {

    final WallpaperAdapter adapter;

    TapSequenceListener(WallpaperAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public final void a() {
    }

    @Override
    public final void b() {
    }

}
