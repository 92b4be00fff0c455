/*
 * Wraps one SharedPreferences file behind static methods. Each key is a string resource id that is
 * resolved to its text, and defaults can come from string, integer or boolean resources. Both
 * static fields are set only by init, so any other call made before it fails.
 */
package com.peltatec.common;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Preferences of one named file, keyed by string resources. init must run first, from the
 * Application's onCreate.
 */
public class PrefUtils {
    /**
     * Used to turn resource ids into key names and default values.
     */
    private static Context context;
    private static SharedPreferences prefs;

    public static void init(Context ctx, String name) {
        context = ctx;
        prefs = ctx.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    private static String key(int keyRes) {
        // The resource text, not the id, is the stored key, so stored values stay readable when
        // ids are renumbered in a new build.
        return context.getString(keyRes);
    }

    public static int getInt(int keyRes, int defValue) {
        return prefs.getInt(key(keyRes), defValue);
    }

    public static void putInt(int keyRes, int value) {
        // apply writes to disk in the background, and later reads in this process see the value at
        // once.
        prefs.edit().putInt(key(keyRes), value).apply();
    }

    public static boolean getBoolean(int keyRes, boolean defValue) {
        return prefs.getBoolean(key(keyRes), defValue);
    }

    public static void putBoolean(int keyRes, boolean value) {
        prefs.edit().putBoolean(key(keyRes), value).apply();
    }

    public static String getString(int keyRes, String defValue) {
        return prefs.getString(key(keyRes), defValue);
    }

    public static String getString(int keyRes, int defRes) {
        // The default text is resolved from its resource on every call.
        return getString(keyRes, context.getString(defRes));
    }

    // A null value removes the key, so a later read gives the default again.
    public static void putString(int keyRes, String value) {
        prefs.edit().putString(key(keyRes), value).apply();
    }

    public static int getIntegerRes(int integerRes) {
        return context.getResources().getInteger(integerRes);
    }

    public static void putIntRes(int keyRes, int integerRes) {
        putInt(keyRes, getIntegerRes(integerRes));
    }

    public static int getIntOrResDefault(int keyRes, int defIntegerRes) {
        // For example, with no stored value this returns the integer resource defIntegerRes.
        return getInt(keyRes, getIntegerRes(defIntegerRes));
    }

    public static boolean getBooleanOrResDefault(int keyRes, int defBoolRes) {
        return getBoolean(keyRes, context.getResources().getBoolean(defBoolRes));
    }
}
