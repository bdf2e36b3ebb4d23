/*
 * Writes info and error messages to the Android log under one shared tag, but only while the
 * static debug flag stays true.
 */
package com.quavorio.hkconnectplus.logger;

import android.util.Log;

public class AppLogger
{
    private static boolean IS_DEBUG_MODE = true;
    private static final String TAG = "APP-LOG";

    public static void i(String message) {
        if (IS_DEBUG_MODE) {
            Log.i(TAG, message);
        }
    }

    public static void e(String message) {
        if (IS_DEBUG_MODE) {
            Log.e(TAG, message);
        }
    }
}
