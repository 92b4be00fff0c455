/*
 * Shows an AlertDialogHelper asking for a permission, with a "later" button on the left and a
 * settings button on the right. Both buttons close the dialog; only the right one (which = 1) then
 * opens the app's settings.
 */
package com.peltatec.uilib.dialog;

import android.app.Activity;
import android.content.DialogInterface;

import com.peltatec.common.util.app.AppLauncher;
import com.peltatec.uilib.R;

public class PermissionDialogHelper {
    public static void showStoragePermissionDialog(final Activity activity) {
        // The storage variant, with a fixed tip string.
        showPermissionDialog(activity, R.string.storage_permission_tips);
    }

    public static void showPermissionDialog(final Activity activity, int resId) {
        AlertDialogHelper dlg = new AlertDialogHelper(activity);
        dlg.setMessage(resId).setRightText(R.string.permission_setting).setLeftText(R.string.permission_Later);
        dlg.setOnClickListener(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (which == 1) {
                    AppLauncher.openAppSettings(activity);
                }
            }
        });
        if (!activity.isFinishing()) dlg.show();
    }
}
