/*
 * Stand-in for the top-of-screen alert banner library the app calls under this shrunk name (no
 * version of it is served). Not the library's code: written from the app's calls.
 * a(activity) creates; a(title) / b(text) set the texts; c(colorRes) the background; a(millis)
 * how long it shows; b(listener) what a tap does; d() keeps it until tapped; c() leaves hiding
 * on tap to the listener; b() shows it over the activity's content; static a() hides the one
 * showing.
 */
package com.e.a;

import android.app.Activity;
import android.support.v4.content.ContextCompat;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

public final class b_2 {
    private static b_2 showing;

    private final Activity activity;
    private final LinearLayout view;
    private final TextView title, text;
    private long duration = 3000L;
    private boolean untilTapped, listenerHides;
    private View.OnClickListener listener;

    private b_2(Activity activity) {
        this.activity = activity;
        view = new LinearLayout(activity);
        view.setOrientation(LinearLayout.VERTICAL);
        int pad = (int) (16 * activity.getResources().getDisplayMetrics().density);
        view.setPadding(pad, pad, pad, pad);
        view.setBackgroundColor(0xFF37474F);
        title = new TextView(activity);
        text = new TextView(activity);
        title.setTextColor(0xFFFFFFFF);
        text.setTextColor(0xFFFFFFFF);
        title.setTextSize(16);
        title.setVisibility(View.GONE);
        text.setVisibility(View.GONE);
        view.addView(title);
        view.addView(text);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) listener.onClick(v);
                if (!listenerHides) hide();
            }
        });
    }

    public static b_2 a(Activity activity) {
        return new b_2(activity);
    }

    public b_2 a(String title) {
        this.title.setText(title);
        this.title.setVisibility(View.VISIBLE);
        return this;
    }

    public b_2 a(int titleRes) {
        return a(activity.getString(titleRes));
    }

    public b_2 b(String text) {
        this.text.setText(text);
        this.text.setVisibility(View.VISIBLE);
        return this;
    }

    public b_2 b(int textRes) {
        return b(activity.getString(textRes));
    }

    public b_2 c(int colorRes) {
        view.setBackgroundColor(ContextCompat.getColor(activity, colorRes));
        return this;
    }

    public b_2 a(long millis) {
        duration = millis;
        return this;
    }

    public b_2 b(View.OnClickListener listener) {
        this.listener = listener;
        return this;
    }

    public b_2 c() {
        listenerHides = true;
        return this;
    }

    public b_2 d() {
        untilTapped = true;
        return this;
    }

    public b_2 b() {
        a();
        ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
        if (content == null) return this;
        content.addView(view, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP));
        showing = this;
        if (!untilTapped) {
            view.postDelayed(new Runnable() {
                @Override
                public void run() {
                    hide();
                }
            }, duration);
        }
        return this;
    }

    private void hide() {
        if (view.getParent() != null) ((ViewGroup) view.getParent()).removeView(view);
        if (showing == this) showing = null;
    }

    public static void a() {
        if (showing != null) showing.hide();
    }
}
