package com.wellevia.global.base.log;

import android.util.Log;

/**
 * The SDK's log, written to logcat under one tag.
 */
public class Logger2 {
    private static final String TAG = "GlobalSDK";

    public static void info(String message) {
        Log.i(TAG, String.valueOf(message));
    }

    public static void warn(String message) {
        Log.w(TAG, String.valueOf(message));
    }

    public static void error(String message) {
        Log.e(TAG, String.valueOf(message));
    }
}
