/*
 * Launches MainActivity against a PhotoApi server with a budget of 5000 and prints every bottom
 * tab, marking the selected one. It then switches to the second tab, waits until the curated list
 * has items, and prints the author and date on each card that is laid out.
 */
package com.evvatec.wolpepper;

import android.view.ViewGroup;
import android.widget.TextView;

import com.evvatec.wolpepper.activities.MainActivity;
import com.evvatec.wolpepper.adapter.WallpaperAdapter.WallpaperViewHolder;
import com.evvatec.wolpepper.fragments.categories.CuratedFragment;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the app (README: the run command): the photo API stand-in, then the launcher under
 * Robolectric, and prints what the screen shows. Left out of the test run.
 */
@RunWith(RobolectricTestRunner.class)
public class RunApp {
    @Rule
    public final PhotoApi api = new PhotoApi(5000);

    @Test
    public void start() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        System.out.println("photo API stand-in at " + api.server.baseUrl());
        ViewGroup tabs = activity.findViewById(R.id.bottomBar);
        for (int i = 0; i < tabs.getChildCount(); i++) {
            TextView tab = (TextView) tabs.getChildAt(i);
            System.out.println("tab: " + tab.getText() + (tab.isSelected() ? " (selected)" : ""));
        }
        // The second tab. The lookup below expects it to put CuratedFragment on screen.
        tabs.getChildAt(1).performClick();
        final CuratedFragment shown = Views.fragment(activity, CuratedFragment.class);
        Background.waitFor(() -> shown.adapter.getItemCount() > 0);
        // Only rows the RecyclerView has laid out are its children, so this prints the visible
        // cards, not every loaded photo.
        for (int i = 0; i < shown.recyclerView.getChildCount(); i++) {
            WallpaperViewHolder card = (WallpaperViewHolder) shown.recyclerView.getChildViewHolder(shown.recyclerView.getChildAt(i));
            System.out.println("card: " + card.authorName.getText() + ", " + card.dateText.getText());
        }
    }
}
