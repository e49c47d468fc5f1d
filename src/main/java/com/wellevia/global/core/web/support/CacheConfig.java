/*
 * Reads two per-page settings from a URL's query parameters. offlinecache counts as on only when
 * it is exactly "1", and timeout is a whole number that falls back to 5.
 */
package com.wellevia.global.core.web.support;

import android.text.TextUtils;

import com.wellevia.global.core.web.utils.WebUtils;

import java.util.Map;

public class CacheConfig {
    public static boolean isOfflineCache(String url) {
        Map<String, String> params = WebUtils.getUrlParams(url);
        String offlineCache = params.get("offlinecache");
        if (TextUtils.isEmpty(offlineCache)) {
            return false;
        }
        if ("1".equals(offlineCache)) {
            return true;
        }
        return false;
    }

    /**
     * No unit is applied here. "timeout=abc" and a missing value both give 5, while "timeout=30"
     * gives 30.
     */
    public static long getTimeout(String url) {
        Map<String, String> params = WebUtils.getUrlParams(url);
        String timeout = params.get("timeout");
        if (TextUtils.isEmpty(timeout)) {
            return 5;
        } else {
            try {
                return Long.parseLong(timeout);
            } catch (NumberFormatException e) {
                e.printStackTrace();
                return 5;
            }
        }
    }
}
