/*
 * Builder for a one-shot background job: start runs compress on an AsyncTask and calls the
 * callback from onPostExecute. compress decodes the file twice, first only its bounds to choose a
 * sample size against the screen's pixel size, then the scaled pixels, and rewrites the same path
 * as JPEG whatever the original format.
 */
package com.peltatec.utils.compress;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.DisplayMetrics;

import com.peltatec.common.bitmap.BitmapUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Shrinks an image file in place, off the main thread: it is decoded no larger than the screen
 * needs and written back as a JPEG. Usage: with(context).load(file).setMode(n).setCallback(cb).start().
 */
public class ImageCompressor {
    /**
     * Kept as given, so the running task holds this context until the job ends.
     */
    private final Context context;
    private File file;
    /**
     * Defaults to 0, which writes at quality 100; modes 0 to 10 map to qualities 100 to 0.
     */
    private int mode;
    private CompressCallback callback;

    private ImageCompressor(Context context) {
        this.context = context;
    }

    public static ImageCompressor with(Context context) {
        return new ImageCompressor(context);
    }

    /** The file is overwritten with the compressed image. */
    public ImageCompressor load(File file) {
        this.file = file;
        return this;
    }

    /**
     * The compression strength: each step takes 10 off the JPEG quality, so mode 3 writes at 70.
     */
    public ImageCompressor setMode(int mode) {
        this.mode = mode;
        return this;
    }

    public ImageCompressor setCallback(CompressCallback callback) {
        this.callback = callback;
        return this;
    }

    /**
     * A file that does not decode is left as it is; the callback is called either way.
     */
    public void start() {
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                try {
                    compress();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                // No null check here, so a callback must be set before start.
                callback.onComplete();
            }
        }.execute();
    }

    private void compress() throws IOException {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // With inJustDecodeBounds only outWidth and outHeight are filled; no pixels are loaded.
        BitmapFactory.decodeFile(file.getAbsolutePath(), options);

        // BitmapUtils picks the factor from the image bounds and the screen size in pixels; the
        // decoder then shrinks each side by that factor.
        options.inSampleSize = BitmapUtils.calculateInSampleSize(options,
                metrics.widthPixels, metrics.heightPixels);
        options.inJustDecodeBounds = false;
        Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath(), options);
        if (bitmap == null) {
            return;
        }

        // The file is opened for writing only after a successful decode, so an unreadable file is
        // never truncated.
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100 - mode * 10, out);
        }
        bitmap.recycle();
    }
}
