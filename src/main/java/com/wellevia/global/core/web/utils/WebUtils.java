package com.wellevia.global.core.web.utils;

import android.net.Uri;

import java.util.HashMap;
import java.util.Map;

public class WebUtils {
    /**
     * The query parameters of a url, decoded; the first value wins for a repeated name. Empty for a url
     * without a query.
     */
    public static Map<String, String> getUrlParams(String url) {
        Map<String, String> params = new HashMap<>();
        Uri uri = Uri.parse(url);
        if (uri.isHierarchical()) {
            for (String name : uri.getQueryParameterNames()) {
                params.put(name, uri.getQueryParameter(name));
            }
        }
        return params;
    }
}
