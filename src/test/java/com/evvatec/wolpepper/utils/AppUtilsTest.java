/*
 * Checks the limits AppUtils puts on Muzei lists through the codes its methods return: 0 on
 * success and a negative code for each kind of refusal.
 */
package com.evvatec.wolpepper.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.evvatec.wolpepper.wolpepper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppUtilsTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Every list is created with the same first photo, and only the active flag differs.
     */
    private int create(String name, boolean active) {
        return AppUtils.createMuzeiList(app, name, "photo-01", "2017-03-01", "Ana", "http://x/1", active);
    }

    @Test
    public void createMuzeiListRefusesTakenNamesAndASixthList() {
        assertFalse(AppUtils.hasMuzeiLists(app));
        assertEquals(0, create("Beach", true));
        assertEquals("Beach", AppUtils.getActiveListName(app));
        // A taken name returns -4. The four lists after it bring the count to five, and a sixth
        // returns -3. Neither refusal changes the active list.
        assertEquals(-4, create("Beach", false));
        for (int i = 2; i <= 5; i++) assertEquals(0, create("List " + i, false));
        assertEquals(-3, create("List 6", false));
        assertEquals("Beach", AppUtils.getActiveListName(app));
        assertEquals(5, AppUtils.getMuzeiListNames(app).size());
    }

    @Test
    public void addToActiveListRefusesDuplicatesAndTheTwentyFirstPhotoUnlessPro() {
        create("Beach", true);
        for (int i = 1; i <= 20; i++) {
            assertEquals(0, AppUtils.addToActiveList(app, "photo-" + i, "2017-03-01", "Ana", "http://x/" + i));
            // Adding photo i a second time returns -1, the duplicate code, while i is below 20. At
            // i = 20 the list is full, and -2 comes back instead, so the limit is checked before
            // duplicates.
            assertEquals(i < 20 ? -1 : -2, AppUtils.addToActiveList(app, "photo-" + i, "2017-03-01", "Ana", "http://x/" + i));
        }
        assertEquals(-2, AppUtils.addToActiveList(app, "photo-21", "2017-03-01", "Ana", "http://x/21"));
        assertTrue(AppUtils.isInActiveList(app, "photo-20"));
        assertFalse(AppUtils.isInActiveList(app, "photo-21"));
        // The first stored photo keeps the author it was added with.
        assertEquals("Ana", AppUtils.getMuzeiList(app, "Beach").wallpapers.get(0).author);

        ((wolpepper) app).isPro = true;
        // Once isPro is set, the 21st photo that was refused before is accepted.
        assertEquals(0, AppUtils.addToActiveList(app, "photo-21", "2017-03-01", "Ana", "http://x/21"));
    }
}
