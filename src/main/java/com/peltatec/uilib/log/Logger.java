/*
 * Writes debug messages to Logcat under the tag DEBUG, prefixed with the calling file and line,
 * for example "[Main.java:42]: hello". The public static flags can be flipped at runtime.
 */
package com.peltatec.uilib.log;

import android.util.Log;

public class Logger {
    public static boolean infoEnabled =true;
    public static boolean debugEnabled =true;
    public static boolean warnEnabled =true;
    public static boolean errorEnabled =true;
    public static boolean verboseEnabled =false;

    public static void logDebug(Object obj) {
        if (debugEnabled) {
            // Frame 1 is the caller of this method
            StackTraceElement stack = new Throwable().getStackTrace()[1];
            if (stack != null) {
                String message = "[" + stack.getFileName() + ":" + stack.getLineNumber() + "]: " + obj;
                Log.d("DEBUG", message);
            }
        }

    }
}
