/*
 * Checks that the live wallpaper's engine draws the bundled wallpaper chosen by the stored index,
 * and switches to another when the reload broadcast arrives. The test builds the service, creates
 * the engine and calls its onCreate itself. It then has the engine draw a frame into a bitmap and
 * compares centre colours with the bundled resources.
 */
package com.dorrelia.lockscreen.livewallpaper;

import static com.dorrelia.lockscreen.WallpaperTestSupport.bundled;
import static com.dorrelia.lockscreen.WallpaperTestSupport.centre;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;

import com.dorrelia.lockscreen.R;
import com.peltatec.common.PrefUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

/**
 * Robolectric has no wallpaper host: nothing binds the service and attaches the engine, and the
 * engine's surface never allows drawing, so lockCanvas gives null. The test does the host's part
 * (onCreate with the engine's own holder) and draws the engine's frame into a bitmap canvas.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LiveWallpaperTest {
    private static int drawnColour(LiveWallpaper.LiveEngine engine) {
        // The frame is sized from the engine's screenWidth and screenHeight, so onCreate must have
        // set them before the first draw.
        Bitmap frame = Bitmap.createBitmap(engine.screenWidth, engine.screenHeight, Bitmap.Config.ARGB_8888);
        engine.drawFrame(new Canvas(frame));
        return centre(frame);
    }

    @Test
    public void engineDrawsTheChosenWallpaperAndReloadsItOnTheBroadcast() {
        // App mode makes the engine choose among the bundled wallpapers by the stored index, here
        // 2.
        PrefUtils.putIntRes(R.string.pref_key_wp_mode_i, R.integer.pref_value_wp_mode_app);
        PrefUtils.putInt(R.string.pref_key_wp_index_i, 2);
        LiveWallpaper service = Robolectric.buildService(LiveWallpaper.class).create().get();
        LiveWallpaper.LiveEngine engine = (LiveWallpaper.LiveEngine) service.onCreateEngine();
        engine.onCreate(engine.getSurfaceHolder());
        assertEquals(bundled(2), drawnColour(engine));

        PrefUtils.putInt(R.string.pref_key_wp_index_i, 5);
        // Only the index changes before the broadcast. Idling the main looper delivers the
        // broadcast to the engine, and the next frame must then show index 5, so the engine
        // rereads the preferences on the broadcast.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent("com.action.update_live_wallpaper"));
        ShadowLooper.idleMainLooper();
        assertEquals(bundled(5), drawnColour(engine));
    }
}
