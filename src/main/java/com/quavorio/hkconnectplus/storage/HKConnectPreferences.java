/*
 * Reads and writes app settings as booleans and strings in one private SharedPreferences file,
 * opened again on each call from whatever Context is passed in. Writes use apply, so they are
 * saved to disk in the background.
 */
package com.quavorio.hkconnectplus.storage;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's stored settings, in one SharedPreferences file.
 */
public class HKConnectPreferences {

    private static final String PREFERENCES_NAME = "HKConnectPreferences";

    private static SharedPreferences preferences(Context context) {
        return context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    /**
     * The stored flag, false when it was never set.
     */
    public static boolean getBoolean(String key, Context context) {
        return preferences(context).getBoolean(key, false);
    }

    public static void setBoolean(String key, boolean value, Context context) {
        preferences(context).edit().putBoolean(key, value).apply();
    }

    /**
     * Unlike getBoolean, the caller chooses the value returned for a key that was never stored.
     */
    public static boolean getFirstTimeLaunchBoolean(String key, Context context, boolean defaultValue) {
        return preferences(context).getBoolean(key, defaultValue);
    }

    /**
     * Writes through setBoolean, so getBoolean and getFirstTimeLaunchBoolean read the same stored
     * flag for a given key.
     */
    public static void setFirstTimeLaunchBoolean(String key, boolean value, Context context) {
        setBoolean(key, value, context);
    }

    public static String getString(Context context, String key, String defaultValue) {
        return preferences(context).getString(key, defaultValue);
    }

    public static void putString(Context context, String key, String value) {
        preferences(context).edit().putString(key, value).apply();
    }
}
