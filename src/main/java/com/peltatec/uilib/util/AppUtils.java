/*
 * Static helpers: a default app icon and an installed-package check.
 */
package com.peltatec.uilib.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.peltatec.uilib.App;
import com.peltatec.uilib.R;

public class AppUtils {
    /**
     * Returns the same default drawable for every appType.
     */
    public static int getDefaultIconRes(int appType) {
        return R.drawable.app_icon_default;
    }
    /**
     * 用于获取应用是否在系统中存在
     *
     * @param packageName 包名
     * @return true为存在，false为不存在
     */
    public static boolean isPackageInstalled(Context context, String packageName) {
        boolean installed = false;
        try {
            // The context argument is replaced by App.getAppContext(), so the check uses that
            // context whatever the caller passes.
            context = App.getAppContext();
            PackageManager pm = context.getPackageManager();
            PackageInfo packageInfo = pm.getPackageInfo(packageName, 0);
            if (packageInfo != null) {
                installed = true;
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            installed = false;
        }
        return installed;
    }
}
