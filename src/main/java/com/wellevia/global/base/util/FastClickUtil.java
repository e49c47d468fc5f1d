package com.wellevia.global.base.util;

import android.os.SystemClock;

import java.util.HashMap;
import java.util.Map;

/**
 * Tells a repeated tap: a second check of the same key within a second is one.
 */
public class FastClickUtil {
    private static final long INTERVAL_MILLIS = 1000;
    private static final Map<String, Long> LAST = new HashMap<>();

    public static synchronized boolean check(String key) {
        long now = SystemClock.elapsedRealtime();
        Long last = LAST.get(key);
        if (last != null && now - last < INTERVAL_MILLIS) {
            return true;
        }
        LAST.put(key, now);
        return false;
    }
}
