/*
 * Drives a wallpaper engine's redraw loop on a Handler. Each run of drawTask reposts itself
 * through scheduleDraw and then calls the subclass's drawFrame, so frames repeat every
 * getFrameInterval milliseconds while the engine is visible. Visibility, surface and offset
 * changes restart the loop with an immediate frame. Hiding the engine, destroying the surface or
 * destroying the engine removes the pending task. The visible flag is the state shared by these
 * callbacks, and it decides whether reposting happens.
 */
package com.peltatec.playcommon.lwp;

import android.os.Handler;
import android.service.wallpaper.WallpaperService;
import android.view.SurfaceHolder;

public abstract class LiveWallpaperService extends WallpaperService {

    public abstract class LiveEngine extends WallpaperService.Engine {
        /**
         * The no-argument Handler binds to the looper of the thread that constructs the engine, so
         * drawFrame runs on that thread.
         */
        private Handler handler = new Handler();

        private Runnable drawTask = new Runnable() {
            @Override
            public void run() {
                // Scheduling before drawing counts the next delay from the start of this frame
                // rather than from its end.
                LiveEngine.this.scheduleDraw();
                LiveEngine.this.drawFrame();
            }
        };
        private boolean visible;

        protected abstract void drawFrame();

        protected void scheduleDraw() {
            // Removing first keeps at most one drawTask pending, so calls from several callbacks
            // never stack up parallel loops.
            handler.removeCallbacks(drawTask);
            if (visible) {
                // When the engine is not visible nothing is posted, and the loop stays stopped
                // until onVisibilityChanged(true).
                handler.postDelayed(drawTask, getFrameInterval());
            }
        }

        protected int getFrameInterval() {
            return 20;
        }

        @Override
        public void onDestroy() {
            super.onDestroy();
            handler.removeCallbacks(drawTask);
        }

        @Override
        public void onOffsetsChanged(float xOffset, float yOffset, float xOffsetStep, float yOffsetStep, int xPixelOffset, int yPixelOffset) {
            // Draws one frame at once; while the engine is not visible, that single frame is all
            // that is drawn.
            scheduleDraw();
            drawFrame();
        }

        @Override
        public void onSurfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            scheduleDraw();
            drawFrame();
        }

        @Override
        public void onSurfaceDestroyed(SurfaceHolder holder) {
            super.onSurfaceDestroyed(holder);
            // Clearing visible means any later scheduleDraw posts nothing until the engine is
            // shown again.
            this.visible = false;
            handler.removeCallbacks(drawTask);
        }

        @Override
        public void onVisibilityChanged(boolean visible) {
            this.visible = visible;
            if (visible) {
                scheduleDraw();
                drawFrame();
            } else {
                handler.removeCallbacks(drawTask);
            }
        }
    }

}
