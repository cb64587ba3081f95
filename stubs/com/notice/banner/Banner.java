/*
 * Stand-in for a banner library that is not served: create(activity).setText(..).setColor(..)
 * .show() hands on to the alert banner stand-in com.e.a.b_2.
 */
package com.notice.banner;

import android.app.Activity;

import com.e.a.b_2;

public final class Banner {
    private final b_2 alert;

    private Banner(Activity activity) {
        alert = b_2.a(activity);
    }

    public static Banner create(Activity activity) {
        return new Banner(activity);
    }

    public Banner setText(String text) {
        alert.b(text);
        return this;
    }

    public Banner setColor(int colorRes) {
        alert.c(colorRes);
        return this;
    }

    public void show() {
        alert.b();
    }
}
