/*
 * Static wrappers that send each message to logcat at verbose, debug, info or error level under
 * one fixed tag, with no on/off switch.
 */
package com.wellevia.activity.utils;

import android.util.Log;

/**
 * The activity SDK's log.
 */
public class Logger {
    private static final String TAG = "ActivitySDK";

    public static void v(String message) {
        Log.v(TAG, message);
    }

    public static void d(String message) {
        Log.d(TAG, message);
    }

    public static void i(String message) {
        Log.i(TAG, message);
    }

    public static void e(String message) {
        Log.e(TAG, message);
    }
}
