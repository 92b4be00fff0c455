package com.dorrelia.lockscreen;

import android.content.Context;

/**
 * Both methods ignore their arguments and return at once, so nothing is launched.
 */
public class ThemeHelper {

    // No-op.
    public static void launch(Context context, String themePackageName) {
    }

    // No-op.
    public static void launchWithArg(Context context, String themePackageName, String arg) {
    }
}
