/*
 * Callable from any thread; even on the main thread the task runs later, never inside post.
 */
package com.peltatec.util;

import android.os.Handler;
import android.os.Looper;

public class MainThreadHelper {
    /**
     * Runs the task on the main thread, after whatever the main thread is doing now.
     */
    public static void post(Runnable task) {
        new Handler(Looper.getMainLooper()).post(task);
    }
}
