/*
 * Helpers for the wallpaper tests: they write one-colour JPEGs, sample the centre pixel of a
 * bitmap or a drawn view, and run the lock service to reach the lock view it adds. They also check
 * that the reload broadcast was sent. Because every test picture is one colour, a single centre
 * pixel tells which picture was drawn. assertNear absorbs the few steps JPEG shifts that colour
 * by.
 */
package com.dorrelia.lockscreen;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;
import android.view.WindowManager;

import com.peltatec.lockscreenbase.view.LockViewBase;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

/** Shared by the wallpaper tests: solid-colour pictures, whose colour tells which one was drawn. */
public class WallpaperTestSupport {
    /** Writes a JPEG of one colour, as a camera or gallery app leaves it. */
    public static File write(File file, int colour, int width, int height) throws IOException {
        // Creates nested folders such as DCIM in a fresh files directory; its result is not
        // checked, since opening the stream below fails anyway if the folder is still missing.
        file.getParentFile().mkdirs();
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(colour);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // Quality 100 keeps the solid colour within assertNear's tolerance of fewer than 8
            // steps per channel.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        }
        return file;
    }

    public static int centre(Bitmap bitmap) {
        // Integer division picks the middle: for a 60 by 90 picture the sample is pixel (30, 45).
        return bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
    }

    /** The colour at the centre of the view as it draws. */
    public static int drawnCentre(View view) {
        // The view must already be laid out; a zero width or height makes createBitmap throw.
        Bitmap screen = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(screen));
        return centre(screen);
    }

    /** The next lock view, as the lock preview shows it. */
    public static View nextLockView() {
        // setup has run create, start and resume, so the decor view holds the preview's lock view.
        return Robolectric.buildActivity(PreviewActivity.class).setup().get().getWindow().getDecorView();
    }

    /** Runs LockService with the lock action that was sent, and gives the centre of the lock view it shows. */
    public static int nextLockCentre() {
        Application app = RuntimeEnvironment.getApplication();
        // The service is built with the very intent that was sent, so it acts on that intent's
        // lock action; startCommand gets flags 0 and start id 1.
        Robolectric.buildService(LockService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
        List<View> windows = ((ShadowWindowManagerImpl) shadowOf((WindowManager) app.getSystemService(Context.WINDOW_SERVICE))).getViews();
        // The last added window is taken as the lock view, and the instanceof check fails the test
        // if it is some other view.
        View lockView = windows.get(windows.size() - 1);
        assertTrue(lockView instanceof LockViewBase);
        return drawnCentre(lockView);
    }

    /** The colour of the bundled wallpaper at index. */
    public static int bundled(int index) {
        // Decodes the resource at the same index of the app's wallpaperIds table, so the tests
        // compare against whatever colour that resource has.
        return centre(BitmapFactory.decodeResource(RuntimeEnvironment.getApplication().getResources(),
                LockScreenUtils.wallpaperIds[index]));
    }

    /** JPEG shifts a solid colour by a few steps at most. */
    public static void assertNear(int expected, int actual) {
        // Alpha is ignored; red, green and blue must each differ by at most 7. For example, an
        // expected channel of 204 accepts 197 to 211.
        assertTrue(Integer.toHexString(actual) + " is not " + Integer.toHexString(expected),
                Math.abs(Color.red(expected) - Color.red(actual)) < 8
                        && Math.abs(Color.green(expected) - Color.green(actual)) < 8
                        && Math.abs(Color.blue(expected) - Color.blue(actual)) < 8);
    }

    /** The live wallpaper and the lock views were told to reload the wallpaper. */
    public static void assertLiveWallpaperTold() {
        boolean told = false;
        for (Intent intent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            // Any matching broadcast sent since the test began counts, so this cannot tell one
            // reload from several.
            told |= "com.action.update_live_wallpaper".equals(intent.getAction());
        }
        assertTrue(told);
    }
}
