package com.dorrelia.lockscreen;

import android.content.Context;

/**
 * Both methods ignore their arguments and return at once, so no event is logged.
 */
public class ThemeHelper {

    // No-op.
    public static void logEvent(Context context, String eventName) {
    }

    // No-op.
    public static void logEventWithArg(Context context, String eventName, String eventValue) {
    }
}
