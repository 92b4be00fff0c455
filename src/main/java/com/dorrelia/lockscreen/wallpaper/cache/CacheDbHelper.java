/*
 * Creates and versions the SQLite file that holds WallpaperCache rows, with a single db_cache
 * table.
 */
package com.dorrelia.lockscreen.wallpaper.cache;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The db_cache table of WallpaperCache: one row per key (unique, so CONFLICT_REPLACE replaces the
 * row), the data as a blob, update_time in seconds and validity in seconds, 0 for never expiring.
 */
public class CacheDbHelper extends SQLiteOpenHelper {
    private static final String DB_NAME = "wallpaper_cache.db";
    /**
     * Raising this makes existing installs run onUpgrade, which drops every cached row.
     */
    private static final int DB_VERSION = 1;

    public CacheDbHelper(Context context) {
        // A null cursor factory gives the default cursors.
        super(context, DB_NAME, null, DB_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE db_cache (_id INTEGER PRIMARY KEY AUTOINCREMENT, key TEXT UNIQUE, "
                + "data BLOB, update_time INTEGER, validity INTEGER DEFAULT 0)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Cached replies can be fetched again, so a new schema simply starts empty.
        db.execSQL("DROP TABLE IF EXISTS db_cache");
        onCreate(db);
    }
}
