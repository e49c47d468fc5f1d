package com.wellevia.global.base.util;

import android.content.Context;
import android.widget.Toast;

/**
 * Short toasts from the SDK's screens, shown with the application context their host hands in.
 */
public class ToastUtil {
    private static Context context;

    public static void init(Context context) {
        ToastUtil.context = context.getApplicationContext();
    }

    public static void show(String text) {
        if (context != null) {
            Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
        }
    }
}
