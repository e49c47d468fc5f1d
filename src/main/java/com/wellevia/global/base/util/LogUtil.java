/*
 * Writes straight to logcat under one tag, with no enable switch; a null message is logged as
 * "null".
 */
package com.wellevia.global.base.util;

import android.util.Log;

/**
 * The SDK screens' log.
 */
public class LogUtil {
    private static final String TAG = "GlobalSDKUi";

    public static void info(String message) {
        Log.i(TAG, String.valueOf(message));
    }

    public static void error(String message) {
        Log.e(TAG, String.valueOf(message));
    }
}
