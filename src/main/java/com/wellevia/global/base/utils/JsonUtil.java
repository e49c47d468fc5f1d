/*
 * Serializes any object to JSON through one Gson instance reused across calls.
 */
package com.wellevia.global.base.utils;

import com.google.gson.Gson;

public class JsonUtil {
    private static final Gson GSON = new Gson();

    public static String toJson(Object value) {
        return GSON.toJson(value);
    }
}
