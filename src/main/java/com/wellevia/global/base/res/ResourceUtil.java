/*
 * Looks up resources by name in the app's own package.
 */
package com.wellevia.global.base.res;

import android.content.Context;

/**
 * The app's resources by name.
 */
public class ResourceUtil {
    public static int getIdentifier(Context context, String name, String type) {
        // Returns 0 when no resource of that name and type exists.
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }

    public static int getId(Context context, String name) {
        return getIdentifier(context, name, "id");
    }

    public static String getString(Context context, String name) {
        // A missing name gives id 0, which getString rejects by throwing
        // Resources.NotFoundException.
        return context.getString(getIdentifier(context, name, "string"));
    }
}
