/*
 * Stand-in for the image cropping view library (not served). Not the library's code: written
 * from the app's calls. Loads an image file off the main thread (AsyncTask) into its inner ImageView,
 * rotates and flips it, keeps an aspect ratio, and crops the largest centred rectangle of that
 * ratio from the turned image, handing the bitmap back on the main thread. The ImageView keeps the
 * loaded bitmap (or what the app puts in its place) and shows the turns through its image matrix.
 */
package com.theartofdev.edmodo.cropper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.RectF;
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
    /** The rotations and flips so far, applied to the loaded bitmap. */
    private final Matrix orientation = new Matrix();
    private int aspectX = 1, aspectY = 1;
    private OnSetImageUriCompleteListener setImageListener;
    private OnCropImageCompleteListener cropListener;

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.MATRIX);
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
        orientation.reset();
        imageView.setImageBitmap(next);
        fit();
    }

    /** Shows the image turned by orientation, fitted and centred in the view. */
    private void fit() {
        if (bitmap == null) return;
        RectF bounds = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());
        orientation.mapRect(bounds);
        Matrix matrix = new Matrix(orientation);
        matrix.postTranslate(-bounds.left, -bounds.top);
        float scale = Math.min(getWidth() / bounds.width(), getHeight() / bounds.height());
        matrix.postScale(scale, scale);
        matrix.postTranslate((getWidth() - bounds.width() * scale) / 2, (getHeight() - bounds.height() * scale) / 2);
        imageView.setImageMatrix(matrix);
    }

    @Override
    protected void onSizeChanged(int width, int height, int oldWidth, int oldHeight) {
        super.onSizeChanged(width, height, oldWidth, oldHeight);
        fit();
    }

    private void transform(Matrix matrix) {
        orientation.postConcat(matrix);
        fit();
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
        final Bitmap loaded = bitmap;
        final Matrix turn = new Matrix(orientation);
        final int x = aspectX, y = aspectY;
        new AsyncTask<Void, Void, CropResult>() {
            @Override
            protected CropResult doInBackground(Void... none) {
                if (loaded == null) return new CropResult(null);
                Bitmap source = Bitmap.createBitmap(loaded, 0, 0, loaded.getWidth(), loaded.getHeight(), turn, true);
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
