package com.dorrelia.lockscreen;

import android.os.Handler;
import android.os.Looper;

import com.peltatec.uilib.App;
import com.peltatec.common.PrefUtils;

public class LockApplication extends App {
    private static Handler mainHandler;

    /**
     * PrefUtils is set up here so activities and LockService can read the "lock_screen"
     * preferences from their first onCreate.
     */
    public void onCreate() {
        super.onCreate();

        mainHandler = new Handler(Looper.getMainLooper());
        PrefUtils.init(this, "lock_screen");
    }

    public void onTerminate() {
        super.onTerminate();
    }
}
