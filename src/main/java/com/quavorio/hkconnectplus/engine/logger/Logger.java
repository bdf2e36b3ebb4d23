/*
 * Writes debug and error messages to the Android log under one fixed tag, both gated by a constant
 * flag set to true.
 */
package com.quavorio.hkconnectplus.engine.logger;

import android.util.Log;

/**
 * This class is used for showing the Internal Logger
 */
public class Logger {
    private static final boolean IS_DEBUG_MODE = true;
    private static final String TAG = "ENGINE-LOG";

    public static void d(String message) {
        if (IS_DEBUG_MODE) {
            Log.d(TAG, message);
        }
    }

    public static void e(String message) {
        if (IS_DEBUG_MODE) {
            Log.e(TAG, message);
        }
    }
}
