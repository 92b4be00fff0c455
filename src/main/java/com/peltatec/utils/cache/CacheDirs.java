/*
 * Maps each DirType to a folder and creates it on demand; mkdirs also returns false for an
 * existing folder, so its result is ignored and the File is always returned.
 */
package com.peltatec.utils.cache;

import android.os.Environment;

import com.peltatec.uilib.App;

import java.io.File;

public class CacheDirs {
    public enum DirType {
        /** the app's own cache folder */
        AndrTempCache,
        /** the device's shared picture folder */
        PictureCache
    }

    // The folder is created when missing.
    public static File getDir(DirType type) {
        File dir;
        if (type == DirType.PictureCache) {
            dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        } else {
            dir = App.getAppContext().getCacheDir();
        }
        dir.mkdirs();
        return dir;
    }
}
