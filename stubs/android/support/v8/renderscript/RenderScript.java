/*
 * Stand-in for the RenderScript support library (not served). Not its code: written from
 * BitmapBlur's calls. The context its scripts and allocations share; the work runs in plain Java.
 */
package android.support.v8.renderscript;

import android.content.Context;

public class RenderScript {
    private RenderScript() {
    }

    /** Holds nothing native, so there is nothing to release. */
    public void destroy() {
    }

    public static RenderScript create(Context context) {
        return new RenderScript();
    }
}
