package com.wellevia.global.base.utils;

import android.util.Log;

/**
 * The SDK's debug log: written to logcat only while debugging is on (SdkSettings.setDebugEnabled).
 */
public class DebugLog {
    private static final String TAG = "GlobalSDKDebug";
    private static volatile boolean enabled = false;

    public static void setEnabled(boolean enable) {
        enabled = enable;
    }

    public static void debug(String message) {
        if (enabled) {
            Log.d(TAG, message);
        }
    }

    public static void error(String message) {
        if (enabled) {
            Log.e(TAG, message);
        }
    }
}
