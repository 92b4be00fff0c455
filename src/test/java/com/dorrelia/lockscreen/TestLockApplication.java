/*
 * Starts LockApplication with the native loader in test mode, then wipes the state the process
 * keeps from one test to the next.
 */
package com.dorrelia.lockscreen;

import com.dorrelia.lockscreen.wallpaper.cache.CacheDbHelper;
import com.dorrelia.lockscreen.wallpaper.cache.WallpaperCache;
import com.facebook.soloader.SoLoader;
import com.peltatec.common.event.EventCenter;
import com.peltatec.lockscreenbase.LockSounds;
import com.peltatec.lockscreenbase.ThemeManager;

import java.lang.reflect.Field;

/**
 * The app under Robolectric, the host here: Robolectric gives no native library folder, so the
 * image library's loader is put in test mode before LockApplication starts it. Each test gets a
 * new Application, so the app's singletons and the remembered ring, which live as long as the
 * process, start anew too.
 */
public class TestLockApplication extends LockApplication {
    @Override
    public void onCreate() {
        SoLoader.setInTestMode();
        super.onCreate();
        LockSounds.setUnlockSoundRes(0);
        // Static fields take a null target; ThemeManager and EventCenter lose their instances, and
        // the shared WallpaperCache gets a database helper bound to this Application rather than
        // to an earlier test's.
        try {
            set(ThemeManager.class, null, "instance", null);
            set(EventCenter.class, null, "instance", null);
            set(WallpaperCache.class, WallpaperCache.instance, "dbHelper", new CacheDbHelper(this));
        } catch (ReflectiveOperationException e) {
            // Wrapped unchecked because onCreate cannot throw checked exceptions; a renamed field
            // then fails every test at startup.
            throw new IllegalStateException(e);
        }
    }

    /**
     * Writes the declared, possibly private field of cls on target, or on the class itself when
     * target is null.
     */
    private static void set(Class<?> cls, Object target, String name, Object value) throws ReflectiveOperationException {
        Field field = cls.getDeclaredField(name);
        field.setAccessible(true);
        field.set(target, value);
    }
}
