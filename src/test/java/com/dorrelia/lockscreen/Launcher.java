/*
 * Runs as a single JUnit method under Robolectric with native graphics, so the activity's window
 * is really rendered into a Bitmap and saved as a file to look at.
 */
package com.dorrelia.lockscreen;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

/**
 * Starts the app in Robolectric, the host here: LockApplication, then the activity named by
 * -Dactivity (MainActivity by default; a name without a package is taken from the app's package,
 * for example wallpaper.WallpaperLibraryActivity), and writes a PNG of its window to
 * target/<activity>.png. Not part of the plain test run:
 * mvn -q test -Dtest=Launcher -Dactivity=SettingActivity
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launcher {
    @Test
    public void launch() throws Exception {
        String name = System.getProperty("activity", "MainActivity");
        Class<?> cls;
        try {
            cls = Class.forName(name);
        } catch (ClassNotFoundException e) {
            // A leading dot is dropped, so .SettingActivity and SettingActivity both become
            // com.dorrelia.lockscreen.SettingActivity.
            cls = Class.forName("com.dorrelia.lockscreen." + name.replaceFirst("^\\.", ""));
        }
        // setup takes the activity through create, start and resume and makes it visible, so the
        // decor view is laid out; a class that is not an Activity fails in asSubclass.
        Activity activity = Robolectric.buildActivity(cls.asSubclass(Activity.class)).setup().get();
        // Lets posted work, such as network answers and delayed prompts, arrive before the picture.
        for (int i = 0; i < 50; i++) {
            // Sleeping gives background threads real time, while idling moves the main looper's
            // clock 100ms on, so 50 rounds cover about 5 seconds of each.
            Thread.sleep(100);
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        }
        View decor = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        // Drawn twice: images that fade in on their first draw show fully in the second.
        decor.draw(new Canvas(bitmap));
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        decor.draw(new Canvas(bitmap));
        // Named by the simple class name, so a package prefix in -Dactivity does not reach the
        // file name; the target folder must exist.
        File out = new File("target", cls.getSimpleName() + ".png");
        try (FileOutputStream stream = new FileOutputStream(out)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
        System.out.println("Wrote " + out.getAbsolutePath());
    }
}
