/*
 * Sends bridge errors to logcat at error level under one tag.
 */
package com.wellevia.global.bridge;

import android.util.Log;

/**
 * The bridge's log.
 */
public class LogHelper {
    private static final String TAG = "GlobalBridge";

    public static void e(String message) {
        Log.e(TAG, message);
    }
}
