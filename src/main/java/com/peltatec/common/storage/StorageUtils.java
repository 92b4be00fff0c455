/*
 * Reports writable shared storage as a list that currently holds at most the primary external
 * volume.
 */
package com.peltatec.common.storage;

import android.os.Environment;

import java.util.ArrayList;
import java.util.List;

public class StorageUtils {
    public static class StorageInfo {
        /** the volume's root folder */
        public final String path;

        public StorageInfo(String path) {
            this.path = path;
        }
    }

    /**
     * The shared storage volumes that can be written now: the primary one while it is mounted,
     * otherwise none.
     */
    public static List<StorageInfo> getStorageList() {
        List<StorageInfo> list = new ArrayList<StorageInfo>();
        // Only the fully mounted state counts, so a read-only mount yields an empty list.
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            list.add(new StorageInfo(Environment.getExternalStorageDirectory().getAbsolutePath()));
        }
        // This is never null; callers check whether it is empty.
        return list;
    }
}
