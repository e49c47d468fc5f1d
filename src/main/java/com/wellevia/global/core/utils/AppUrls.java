package com.wellevia.global.core.utils;

import java.util.ArrayList;
import java.util.List;

/**
 * The backend's base urls: the user domains (the first is the default base url) and the activity hosts, each
 * list with a failover that moves to its next url when a request to the current one can't connect; and the url of
 * the gcode group (activation and redeem codes, roles).
 */
public class AppUrls {
    private static final String DEFAULT_BASE_URL = "https://sdkapi.example/";
    private static volatile List<String> domains = new ArrayList<>();
    private static volatile List<String> activityHosts = new ArrayList<>();
    private static volatile int userIndex;
    private static volatile int activityIndex;
    private static volatile String gcodeUrl = "https://gmapi.example";

    /** The domains the config names; the failover starts again at the first. */
    public static void setDomains(List<String> urls) {
        domains = urls == null ? new ArrayList<>() : new ArrayList<>(urls);
        userIndex = 0;
    }

    public static void setActivityProHosts(List<String> urls) {
        activityHosts = urls == null ? new ArrayList<>() : new ArrayList<>(urls);
        activityIndex = 0;
    }

    public static String getDefaultBaseUrl() {
        return domains.isEmpty() ? DEFAULT_BASE_URL : withSlash(domains.get(0));
    }

    public static String getUserUrl() {
        List<String> urls = domains;
        return urls.isEmpty() ? DEFAULT_BASE_URL : withSlash(urls.get(userIndex % urls.size()));
    }

    public static boolean hasActivityUrl() {
        return !activityHosts.isEmpty();
    }

    public static String getActivityUrl() {
        List<String> urls = activityHosts;
        return urls.isEmpty() ? null : withSlash(urls.get(activityIndex % urls.size()));
    }

    public static String getGcodeUrl() {
        return gcodeUrl;
    }

    public static void setGcodeUrl(String url) {
        gcodeUrl = url;
    }

    public static synchronized void onUserUrlFailed() {
        userIndex++;
    }

    public static synchronized void onActivityUrlFailed() {
        activityIndex++;
    }

    private static String withSlash(String url) {
        return url.endsWith("/") ? url : url + "/";
    }
}
