/*
 * Blurs a bitmap with the RenderScript intrinsic blur and returns the result as a new mutable
 * ARGB_8888 bitmap. blur saves the radius in a static field and builds an input copy and an output
 * copy of the image. It then hands both copies to getBitmap, which reads that static radius, runs
 * the blur from input to output and destroys every RenderScript object it was given. blur must
 * therefore set the radius before getBitmap runs.
 */
package com.evvatec.wolpepper.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.support.v8.renderscript.Allocation;
import android.support.v8.renderscript.Element;
import android.support.v8.renderscript.RenderScript;
import android.support.v8.renderscript.ScriptIntrinsicBlur;

public final class BitmapBlur {

    private static float scale = 0.4f;
    /**
     * Read by getBitmap rather than passed to it; each blur call overwrites it first.
     */
    private static float blurRadius = 7.5f;

    public static Bitmap blur(Context context, Bitmap image, float blurRadius) {

        // Copy the image at full scale; the output bitmap starts as a copy of that input
        scale = 1.0f;
        BitmapBlur.blurRadius = blurRadius;
        // With scale at 1.0 the size is kept, e.g. a 1080x1920 image gives width 1080 and height
        // 1920.
        int width = Math.round(image.getWidth() * scale);
        int height = Math.round(image.getHeight() * scale);

        Bitmap inputBitmap = Bitmap.createScaledBitmap(image, width, height, true).copy(Bitmap.Config.ARGB_8888, true);
        if (Build.VERSION.SDK_INT >= 19) {
            inputBitmap.setConfig(Bitmap.Config.ARGB_8888);
        }
        Bitmap outputBitmap = inputBitmap.copy(Bitmap.Config.ARGB_8888, true);
        if (Build.VERSION.SDK_INT >= 19) {
            outputBitmap.setConfig(Bitmap.Config.ARGB_8888);
        }

        // A new RenderScript context is created on every call and destroyed at the end of
        // getBitmap.
        RenderScript rs = RenderScript.create(context);
        ScriptIntrinsicBlur intrinsicBlur = ScriptIntrinsicBlur.create(rs, Element.U8_4(rs));

        return getBitmap(inputBitmap, outputBitmap, rs, intrinsicBlur);
    }

    private static Bitmap getBitmap(Bitmap inputBitmap, Bitmap outputBitmap, RenderScript rs, ScriptIntrinsicBlur intrinsicBlur) {
        Allocation inA = Allocation.createFromBitmap(rs, inputBitmap);
        Allocation outA = Allocation.createFromBitmap(rs, outputBitmap);

        // ScriptIntrinsicBlur accepts radii above 0 and up to 25, so a value outside that range
        // makes setRadius throw.
        intrinsicBlur.setRadius(blurRadius);
        intrinsicBlur.setInput(inA);
        intrinsicBlur.forEach(outA);
        // forEach writes only into the allocation, so the pixels must be copied back before the
        // bitmap holds the blur.
        outA.copyTo(outputBitmap);
        inA.destroy();
        outA.destroy();
        intrinsicBlur.destroy();
        rs.destroy();
        return outputBitmap;
    }
}
