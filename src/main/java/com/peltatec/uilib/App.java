/*
 * Stores the running Application in a static field during onCreate, so getAppContext can hand out
 * a context from anywhere; it returns null before onCreate has run.
 */
package com.peltatec.uilib;

import android.app.Application;
import android.content.Context;
import android.os.Handler;

public class App extends Application {
    private static App instance;
    private Handler handler;

    public static Context getAppContext() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        handler = new Handler();
    }
}
