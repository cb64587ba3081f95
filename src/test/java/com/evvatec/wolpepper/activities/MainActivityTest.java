package com.evvatec.wolpepper.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.RecyclerView;

import com.evvatec.wolpepper.Background;
import com.evvatec.wolpepper.PhotoApi;
import com.evvatec.wolpepper.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    @Rule
    public final PhotoApi api = new PhotoApi(100);

    @Test
    public void opensOnTabsAndATabSwitchesThePage() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(0, activity.viewPager.getCurrentItem());
        activity.findViewById(R.id.navigation_curated).performClick();
        assertEquals(1, activity.viewPager.getCurrentItem());
        assertTrue(activity.findViewById(R.id.navigation_curated).isSelected());
        final RecyclerView curated = activity.findViewById(R.id.curated_pics_recycler_view);
        Background.waitFor(() -> curated.getAdapter().getItemCount() == 10);
        activity.findViewById(R.id.navigation_new).performClick();
        assertEquals(2, activity.viewPager.getCurrentItem());
        assertNotNull(activity.findViewById(R.id.new_pics_recycler_view));
    }
}
