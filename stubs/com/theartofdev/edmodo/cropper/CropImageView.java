/*
 * Stand-in for the image cropping view library (not served). Not the library's code: written
 * from the app's calls. Loads an image file off the main thread (AsyncTask) into its inner ImageView,
 * rotates and flips it, keeps an aspect ratio, and crops the largest centred rectangle of that
 * ratio from the current image, handing the bitmap back on the main thread.
 */
package com.theartofdev.edmodo.cropper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ImageView;

import java.io.IOException;

public class CropImageView extends FrameLayout {

    public interface OnSetImageUriCompleteListener {
        void a(Exception error);
    }

    public interface OnCropImageCompleteListener {
        void a(CropResult result);
    }

    public static class CropResult {
        public final Bitmap b;

        CropResult(Bitmap bitmap) {
            b = bitmap;
        }
    }

    private final ImageView imageView;
    private Bitmap bitmap;
    private int aspectX = 1, aspectY = 1;
    private OnSetImageUriCompleteListener setImageListener;
    private OnCropImageCompleteListener cropListener;

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        addView(imageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public ImageView getmImageView() {
        return imageView;
    }

    public void setOnSetImageUriCompleteListener(OnSetImageUriCompleteListener listener) {
        setImageListener = listener;
    }

    public void setOnCropImageCompleteListener(OnCropImageCompleteListener listener) {
        cropListener = listener;
    }

    public void setImageUriAsync(final Uri uri) {
        new AsyncTask<Void, Void, Bitmap>() {
            @Override
            protected Bitmap doInBackground(Void... none) {
                return BitmapFactory.decodeFile(uri.getPath());
            }

            @Override
            protected void onPostExecute(Bitmap loaded) {
                if (loaded != null) show(loaded);
                if (setImageListener != null) {
                    setImageListener.a(loaded == null ? new IOException("cannot decode " + uri) : null);
                }
            }
        }.execute();
    }

    private void show(Bitmap next) {
        bitmap = next;
        imageView.setImageBitmap(next);
    }

    private void transform(Matrix matrix) {
        if (bitmap != null) {
            show(Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true));
        }
    }

    public void rotateImage(int degrees) {
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        transform(matrix);
    }

    public void flipImageHorizontally() {
        Matrix matrix = new Matrix();
        matrix.postScale(-1, 1);
        transform(matrix);
    }

    public void flipImageVertically() {
        Matrix matrix = new Matrix();
        matrix.postScale(1, -1);
        transform(matrix);
    }

    public void setAspectRatio(int aspectRatioX, int aspectRatioY) {
        aspectX = aspectRatioX;
        aspectY = aspectRatioY;
    }

    public void getCroppedImageAsync() {
        final Bitmap source = bitmap;
        final int x = aspectX, y = aspectY;
        new AsyncTask<Void, Void, CropResult>() {
            @Override
            protected CropResult doInBackground(Void... none) {
                if (source == null) return new CropResult(null);
                int width = source.getWidth(), height = source.getHeight();
                // The widest rectangle of ratio x:y that fits, centred.
                if ((long) width * y > (long) height * x) {
                    width = (int) ((long) height * x / y);
                } else {
                    height = (int) ((long) width * y / x);
                }
                return new CropResult(Bitmap.createBitmap(source, (source.getWidth() - width) / 2,
                        (source.getHeight() - height) / 2, Math.max(1, width), Math.max(1, height)));
            }

            @Override
            protected void onPostExecute(CropResult result) {
                if (cropListener != null) cropListener.a(result);
            }
        }.execute();
    }
}
