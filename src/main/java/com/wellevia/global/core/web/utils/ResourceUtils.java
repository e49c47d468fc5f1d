/*
 * Each helper turns a resource name into an id with getIdentifier in the app's own package, then
 * reads that resource through the Context.
 */
package com.wellevia.global.core.web.utils;

import android.content.Context;

/**
 * The app's resources by name; a name the app does not define throws Resources.NotFoundException.
 */
public class ResourceUtils {
    public static int getResourceId(Context context, String name) {
        // Only drawables are searched, and an unknown name gives 0 here rather than an exception.
        return context.getResources().getIdentifier(name, "drawable", context.getPackageName());
    }

    public static String getString(Context context, String name) {
        return context.getString(context.getResources().getIdentifier(name, "string", context.getPackageName()));
    }

    public static int getColor(Context context, String name) {
        // The theme-taking getColor resolves colors that refer to theme attributes.
        return context.getResources().getColor(
                context.getResources().getIdentifier(name, "color", context.getPackageName()), context.getTheme());
    }
}
