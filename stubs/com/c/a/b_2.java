/*
 * Stand-in for the first-run tap-target tour library the app calls under shrunk names (its
 * support-library versions are not served). Not the library's code: written from the app's
 * calls. One target: the view it points at, its title and description, and its style fields
 * as the app sets them: h outer colour, c outer alpha, i target colour, t / k title size and
 * colour, u / l description size and colour, j dim colour, d target radius (dp), w cancelable,
 * x draws a shadow, y tints the target, z transparent target.
 */
package com.c.a;

import android.graphics.Typeface;
import android.view.View;

public class b_2 {
    final View view;
    final String title, description;
    Typeface typeface;
    public int h, i, k, l, j, t = 20, u = 18, d = 44;
    public float c = 0.96F;
    public boolean w = true, x, y = true, z;

    b_2(View view, String title, String description) {
        this.view = view;
        this.title = title;
        this.description = description;
    }

    public static b_2 a(View view, String title, String description) {
        return new b_2(view, title, description);
    }

    /** Asks for a shadow under the outer circle. */
    public b_2 a() {
        x = true;
        return this;
    }

    public b_2 a(Typeface typeface) {
        this.typeface = typeface;
        return this;
    }
}
