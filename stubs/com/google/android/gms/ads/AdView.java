/*
 * Stand-in for the ad service's banner view (an ad service is not rebuilt): a plain empty view;
 * loadAd only keeps the request, pause and destroy drop nothing visible.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class AdView extends View {
    private AdRequest request;

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void loadAd(AdRequest request) {
        this.request = request;
    }

    public void pause() {
    }

    public void destroy() {
        request = null;
    }
}
