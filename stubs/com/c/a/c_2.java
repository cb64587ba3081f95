/*
 * Stand-in for the tap-target tour library's sequence (see b_2): shows its targets one at a
 * time, each after the previous one is dismissed, telling the listener of each step (b()) and
 * of the end (a()).
 */
package com.c.a;

import android.app.Activity;

public class c_2 {
    public interface a_2 {
        void a();

        void b();
    }

    private final Activity activity;
    private b_2[] targets = new b_2[0];
    private int next;
    public a_2 a;

    public c_2(Activity activity) {
        this.activity = activity;
    }

    public c_2 a(b_2[] targets) {
        this.targets = targets;
        return this;
    }

    public void a() {
        if (next < targets.length) {
            d.show(activity, targets[next++], new Runnable() {
                @Override
                public void run() {
                    if (a != null) a.b();
                    a();
                }
            });
        } else if (a != null) {
            a.a();
        }
    }
}
