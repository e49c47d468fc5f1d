/*
 * Reads long values from the SDK's private preferences file.
 */
package com.wellevia.global.base.utils;

import android.content.Context;

/**
 * The SDK's stored values.
 */
public class PreferenceUtil {
    private static final String FILE = "global_sdk_preferences";

    public static long getLong(Context context, String key) {
        // A key that was never stored reads as 0.
        return context.getSharedPreferences(FILE, Context.MODE_PRIVATE).getLong(key, 0L);
    }
}
