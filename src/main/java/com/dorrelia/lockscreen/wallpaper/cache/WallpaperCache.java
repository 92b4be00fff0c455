/*
 * Stores API response strings in the SQLite table db_cache under a string key, with the save time
 * in seconds in update_time. get and put are synchronized on the one enum instance. Each call
 * opens a database from the helper and closes it before returning, so the calls never overlap.
 */
package com.dorrelia.lockscreen.wallpaper.cache;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.peltatec.uilib.log.Logger;
import com.peltatec.uilib.App;

/**
 * 缓存工具类
 */
public enum WallpaperCache {
    /**
     * Single instance. Its helper is built when the enum first loads, so App must already
     * hold a context.
     */
    instance;

    private CacheDbHelper dbHelper = new CacheDbHelper(App.getAppContext());

    public synchronized String get(String key) {
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        String table = "db_cache";

        Cursor cursor = db.query(false, table, null,
                "key=?", new String[]{key}, null, null, null, null);
        String result = null;
        // A missing key skips this block and leaves result null.
        if (cursor != null && cursor.moveToFirst()) {
            int validity = cursor.getInt(cursor.getColumnIndex("validity"));
            int updateTime = cursor.getInt(cursor.getColumnIndex("update_time"));
            Logger.logDebug(updateTime);
            // expired entries return null without reading the data
            if (validity != 0 && System.currentTimeMillis() / 1000 - validity > updateTime) {
                // These are closed here because the early return skips the closing steps at the
                // end of the method.
                cursor.close();
                db.close();
                return result;
            }
            byte[] data = cursor.getBlob(cursor.getColumnIndex("data"));
            // The bytes are decoded with the platform default charset, the same one put uses to
            // encode.
            result = new String(data);
        }
        if (cursor != null) cursor.close();
        db.close();
        return result;
    }


    public synchronized void put(String key, String value) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        String table = "db_cache";
        ContentValues values = new ContentValues();

        byte[] data = value.getBytes();
        values.put("key", key);
        values.put("data", data);
        // The time is stored in whole seconds since the epoch, the unit get works in.
        values.put("update_time", (int) (System.currentTimeMillis() / 1000));

        // CONFLICT_REPLACE makes an insert that breaks a table constraint replace the old row
        // instead of failing.
        db.insertWithOnConflict(table, null, values, SQLiteDatabase.CONFLICT_REPLACE);
        db.close();
    }

}
