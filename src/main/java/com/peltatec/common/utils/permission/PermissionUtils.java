/*
 * Checks and requests READ_EXTERNAL_STORAGE. checkAndRequest starts the request, and isGranted
 * reads the answer that the activity receives afterwards.
 */
package com.peltatec.common.utils.permission;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;

/**
 * The storage permission that picking a picture from the device needs.
 */
public class PermissionUtils {
    /**
     * True when the permission is held. Otherwise it is asked for with requestCode, the answer
     * arrives in the activity's onRequestPermissionsResult, and this returns false.
     */
    public static boolean checkAndRequest(Activity activity, int requestCode) {
        String permission = Manifest.permission.READ_EXTERNAL_STORAGE;
        if (activity.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED) {
            return true;
        }
        // The request runs asynchronously; the system dialog answers later with the same
        // requestCode.
        activity.requestPermissions(new String[]{permission}, requestCode);
        return false;
    }

    /**
     * An answer to another request counts as granted; an answer to this one only when every
     * permission in it was granted.
     */
    public static boolean isGranted(boolean isStorageRequest, String[] permissions, int[] grantResults) {
        // The caller decides from the request code whether the answer is for storage.
        if (!isStorageRequest) {
            return true;
        }
        if (grantResults == null || grantResults.length == 0) {
            // An empty result means the request was interrupted before the user answered, so it
            // counts as refused.
            return false;
        }
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }
}
