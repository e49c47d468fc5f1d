/*
 * Each level method checks one shared flag before writing, so turning it off silences all of them
 * at once; the flag starts on.
 */
package com.wellevia.global.base.log;

import android.util.Log;

/**
 * The SDK's log, written to logcat under one tag while it is enabled (SdkSettings.setLogEnabled).
 */
public class Logger2 {
    private static final String TAG = "GlobalSDK";
    /**
     * Volatile so a change made on one thread is seen by log calls on other threads without
     * locking.
     */
    private static volatile boolean enabled = true;

    public static void setEnabled(boolean enable) {
        enabled = enable;
    }

    public static void info(String message) {
        if (enabled) {
            // String.valueOf turns a null message into the text "null" before it reaches Log.
            Log.i(TAG, String.valueOf(message));
        }
    }

    public static void warn(String message) {
        if (enabled) {
            Log.w(TAG, String.valueOf(message));
        }
    }

    public static void log(String message) {
        if (enabled) {
            Log.d(TAG, String.valueOf(message));
        }
    }

    public static void exception(String message, Throwable throwable) {
        if (enabled) {
            Log.e(TAG, message, throwable);
        }
    }

    public static void error(String message) {
        if (enabled) {
            Log.e(TAG, String.valueOf(message));
        }
    }
}
