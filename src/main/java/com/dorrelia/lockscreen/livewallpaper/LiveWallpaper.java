/*
 * Runs a live wallpaper whose engine draws a ParticleRenderer over the lock screen's wallpaper
 * bitmap. In onCreate, LiveEngine builds the renderer, gives it the bitmap, registers a receiver
 * that reloads the bitmap on the update action, and starts an accelerometer listener; onDestroy
 * undoes both registrations. Each frame locks the surface canvas, lets the renderer draw and posts
 * the result, at the interval the renderer reports. A sudden change in summed acceleration calls
 * the renderer's onStart.
 */
package com.dorrelia.lockscreen.livewallpaper;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.hardware.SensorListener;
import android.hardware.SensorManager;
import android.service.wallpaper.WallpaperService;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.SurfaceHolder;

import com.peltatec.playcommon.lwp.LiveTheme;
import com.peltatec.playcommon.lwp.LiveWallpaperService;
import com.dorrelia.lockscreen.LockScreenUtils;

public class LiveWallpaper extends LiveWallpaperService {

    /**
     * Called once when the engine is created and again each time the update broadcast arrives.
     */
    public Bitmap loadWallpaper() {
        return LockScreenUtils.loadWallpaperBitmap(getApplicationContext());
    }

    @Override
    public WallpaperService.Engine onCreateEngine() {
        return new LiveEngine();
    }

    class LiveEngine extends LiveWallpaperService.LiveEngine implements SensorListener {

        int screenWidth;
        int screenHeight;

        int offsetXPixels;
        int offsetYPixels;

        LiveTheme renderer;

        /**
         * Loads a fresh bitmap each time the update action is broadcast, for example after the
         * library screen stores a new lock wallpaper path; the null check covers a broadcast
         * arriving while no renderer is set.
         */
        BroadcastReceiver updateReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent != null && "com.action.update_live_wallpaper".equals(intent.getAction())) {
                    if (renderer != null) {
                        renderer.setBitmap(LiveWallpaper.this.loadWallpaper());
                    }
                }
            }
        };

        /**
         * The canvas is posted inside finally, so an exception thrown while the renderer draws
         * still releases the locked canvas. A null canvas means the surface is not ready, and the
         * frame is skipped without posting.
         */
        @Override
        protected void drawFrame() {

            Canvas canvas = null;
            SurfaceHolder holder = getSurfaceHolder();

            try {
                canvas = holder.lockCanvas();

                if (canvas != null) {
                    drawFrame(canvas);
                }

            } finally {

                if (canvas != null) {
                    try {
                        holder.unlockCanvasAndPost(canvas);
                    } catch (Throwable t) {
                        t.printStackTrace();
                    }

                }
            }
        }

        /**
         * save and restore keep any transform or clip the renderer leaves on the canvas from
         * carrying into the next frame.
         */
        void drawFrame(Canvas canvas) {
            canvas.save();
            renderer.draw(canvas);
            canvas.restore();
        }

        @Override
        protected void scheduleDraw() {
            super.scheduleDraw();
        }

        @Override
        protected int getFrameInterval() {
            // The redraw pace comes straight from the renderer, so ParticleRenderer's 2000 sets
            // it.
            return renderer.getFrameDelay();
        }

        @Override
        public void onCreate(SurfaceHolder surfaceHolder) {
            super.onCreate(surfaceHolder);

            DisplayMetrics metrics = getResources().getDisplayMetrics();
            screenWidth = metrics.widthPixels;
            screenHeight = metrics.heightPixels;

            // The renderer exists and holds its bitmap before the receiver is registered, so an
            // update broadcast finds a renderer to update.
            renderer = new ParticleRenderer(screenWidth, screenHeight);
            ((ParticleRenderer) renderer).initRandom();
            renderer.setBitmap(LiveWallpaper.this.loadWallpaper());
            registerReceiver(updateReceiver, new IntentFilter(
                    "com.action.update_live_wallpaper"));

            registerShakeSensor();
        }

        @Override
        public void onDestroy() {
            super.onDestroy();
            // Pairs with the registration in onCreate; the sensor listener is released the same
            // way just after.
            unregisterReceiver(updateReceiver);

            unregisterShakeSensor();
        }

        @Override
        public void onOffsetsChanged(float xOffset, float yOffset, float xOffsetStep, float yOffsetStep,
                                     int xPixels, int yPixels) {
            offsetXPixels = xPixels;
            offsetYPixels = yPixels;

            super.onOffsetsChanged(xOffset, yOffset, xOffsetStep, yOffsetStep, xPixels, yPixels);
        }

        @Override
        public void onSurfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            super.onSurfaceChanged(holder, format, width, height);
        }

        @Override
        public void onTouchEvent(MotionEvent event) {
            super.onTouchEvent(event);

            renderer.onTouch(event);
        }

        // ------------------------------------------------------------
        private float lastSensorX = 0;
        /**
         * The previous sample's three axes and its time form the baseline for the next shake
         * check.
         */
        private float lastSensorY = 0;
        private float lastSensorZ = 0;
        private long lastSensorTime = 0;

        private long lastShakeTime = 0;

        public void registerShakeSensor() {
            SensorManager mgr = (SensorManager) LiveWallpaper.this.getBaseContext()
                    .getSystemService(Context.SENSOR_SERVICE);

            // Uses the older integer-sensor API and asks for accelerometer samples at game rate,
            // delivered to this engine's onSensorChanged.
            mgr.registerListener(this, SensorManager.SENSOR_ACCELEROMETER,
                    SensorManager.SENSOR_DELAY_GAME);
        }

        public void unregisterShakeSensor() {
            SensorManager mgr = (SensorManager) LiveWallpaper.this.getBaseContext().getSystemService(Context.SENSOR_SERVICE);
            mgr.unregisterListener(this);
        }

        @Override
        public void onSensorChanged(int sensor, float[] values) {

            if (sensor != SensorManager.SENSOR_ACCELEROMETER) {
                return;
            }

            long now = System.currentTimeMillis();

            // sample at most every 100 ms; a large change in summed acceleration counts as a shake
            if ((now - lastSensorTime) > 100) {
                // Always over 100 here. On the first sample lastSensorTime is 0, so diffTime is
                // the whole clock value, speed comes out near zero, and the sample only sets a
                // baseline.
                long diffTime = (now - lastSensorTime);
                lastSensorTime = now;

                float x = values[SensorManager.DATA_X];
                float y = values[SensorManager.DATA_Y];
                float z = values[SensorManager.DATA_Z];

                // Compares the sum of the axes with the previous sum, per millisecond. Example:
                // previous sum 9.8, new sum 30, 120 ms apart gives |30 - 9.8| / 120 * 10000 ≈
                // 1683, above 1500, so it counts as a shake.
                float speed = Math.abs(x + y + z - lastSensorX - lastSensorY - lastSensorZ) / diffTime * 10000;

                if (speed > 1500) {

                    lastShakeTime = now;

                    Log.d("sensor", "shake detected w/ speed: " + speed);

                    this.renderer.onStart();
                }

                // The baseline moves on every accepted sample, shake or not, so each check
                // compares against the latest reading.
                lastSensorX = x;
                lastSensorY = y;
                lastSensorZ = z;
            }
        }

        @Override
        public void onAccuracyChanged(int sensor, int accuracy) {
            // do nothing
        }
        // ------------------------------------------------------------

    }
}
