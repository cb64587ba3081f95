/* Stand-in (see RenderScript): the ARGB pixels of a bitmap, for a script to read or write. */
package android.support.v8.renderscript;

import android.graphics.Bitmap;

public class Allocation {
    final int width, height;
    final int[] pixels;

    private Allocation(Bitmap bitmap) {
        width = bitmap.getWidth();
        height = bitmap.getHeight();
        pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
    }

    public static Allocation createFromBitmap(RenderScript rs, Bitmap bitmap) {
        return new Allocation(bitmap);
    }

    /** Holds nothing native, so there is nothing to release. */
    public void destroy() {
    }

    public void copyTo(Bitmap bitmap) {
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
    }
}
