/*
 * Writes log lines at error level under one fixed tag; logDebug uses the caller's tag and writes
 * only while debugEnabled is true.
 */
package com.brinedor.superflashlight.e;

import android.util.Log;

public class LightLog {
    private static final String TAG = "Light";

    private static boolean debugEnabled = false;

    public static void logError(String message) {
        Log.e(TAG, message);
    }

    public static void logDebug(String tag, String message) {
        if (debugEnabled) {
            Log.e(tag, message);
        }
    }

}
