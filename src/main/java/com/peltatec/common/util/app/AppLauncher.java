/*
 * Starts the system details screen of this app.
 */
package com.peltatec.common.util.app;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

public class AppLauncher {
    /**
     * Opens the system page of this app, where the user can grant the permissions it was refused.
     */
    public static void openAppSettings(Activity activity) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", activity.getPackageName(), null));
        activity.startActivity(intent);
    }
}
