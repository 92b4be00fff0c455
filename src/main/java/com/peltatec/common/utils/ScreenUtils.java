/*
 * Reads display sizes and system bar facts from system resources, without needing an app context.
 */
package com.peltatec.common.utils;

import android.content.Context;
import android.content.res.Resources;

import com.peltatec.common.DisplayUtils;

public class ScreenUtils {
    public static int dpToPx(float dp) {
        // System metrics ignore any resource overrides of the app.
        return DisplayUtils.dpToPx(dp, Resources.getSystem().getDisplayMetrics());
    }

    public static int getScreenWidth() {
        return Resources.getSystem().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight() {
        return Resources.getSystem().getDisplayMetrics().heightPixels;
    }

    /**
     * A device without an on-screen navigation bar has hardware keys.
     */
    public static boolean hasHardKey(Resources res) {
        int id = res.getIdentifier("config_showNavigationBar", "bool", "android");
        // A missing id counts as hardware keys, so LayoutUtils then adds no bar height.
        return id == 0 || !res.getBoolean(id);
    }

    public static int getStatusBarHeight(Context context) {
        Resources res = context.getResources();
        int id = res.getIdentifier("status_bar_height", "dimen", "android");
        // Returns 0 when the system defines no status bar height.
        return id == 0 ? 0 : res.getDimensionPixelSize(id);
    }
}
