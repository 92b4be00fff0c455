/*
 * Holds a bitmap that a host paints as a theme on every frame. draw fills the canvas black while
 * blackBackground is true, which it starts as and stays in the shown code, and then stretches the
 * bitmap across width by height. The theme owns its bitmap and recycles it when it is replaced or
 * released. Subclasses must supply touch handling.
 */
package com.peltatec.playcommon.lwp;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.RectF;
import android.view.MotionEvent;

public abstract class LiveTheme {
    public int width = 0;
    public int height = 0;
    private boolean blackBackground = true;
    private Bitmap bitmap;

    public LiveTheme(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public void onStart() {
    }

    public void setBitmap(Bitmap bitmap) {
        // The previous bitmap is recycled, so it must not be drawn anywhere else after a new one
        // is set.
        if (this.bitmap != null) this.bitmap.recycle();
        this.bitmap = bitmap;
    }

    public void draw(Canvas canvas) {
        if (blackBackground) canvas.drawColor(Color.BLACK);
        if (bitmap != null) {
            // A null source rect draws the whole bitmap, scaled to fill 0..width by 0..height.
            RectF dst = new RectF(0, 0, width, height);
            canvas.drawBitmap(bitmap, null, dst, null);
        }
    }

    public abstract boolean onTouch(MotionEvent event);

    public int getFrameDelay() {
        // Milliseconds between ticks of WallpaperImageView's invalidate loop.
        return 25;
    }

    public void releaseBitmap() {
        if (bitmap != null) {
            bitmap.recycle();
            bitmap = null;
        }
    }
}
