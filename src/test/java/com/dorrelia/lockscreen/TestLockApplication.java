package com.dorrelia.lockscreen;

import com.facebook.soloader.SoLoader;

/**
 * The app under Robolectric, the host here: Robolectric gives no native library folder, so the
 * image library's loader is put in test mode before LockApplication starts it.
 */
public class TestLockApplication extends LockApplication {
    @Override
    public void onCreate() {
        SoLoader.setInTestMode();
        super.onCreate();
    }
}
