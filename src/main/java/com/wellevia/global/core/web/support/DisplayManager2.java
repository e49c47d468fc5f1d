/*
 * Holds the device's full physical screen size in pixels and converts dp to px. init must run
 * before the getters, which otherwise return 0. The size comes from getRealMetrics, which includes
 * areas such as system bars. The single instance comes from getInstance.
 */
package com.wellevia.global.core.web.support;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import com.wellevia.global.base.log.Logger2;

public class DisplayManager2 {
    private int screenWidth;
    private int screenHeight;

    private DisplayManager2() {

    }

    public static DisplayManager2 getInstance() {
        return SingletonHolder.INSTANCE;
    }

    private static class SingletonHolder {
        private static final DisplayManager2 INSTANCE = new DisplayManager2();
    }

    /**
     * When the window service is null, only a warning is logged and the previous values stay (0 if
     * init never succeeded).
     */
    public void init(Context context) {
        WindowManager windowManager =
                (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        if (windowManager == null) {
            Logger2.warn("Manager is null");
        } else {
            Display display = windowManager.getDefaultDisplay();
            DisplayMetrics realDisplayMetrics = new DisplayMetrics();
            display.getRealMetrics(realDisplayMetrics);
            screenWidth = realDisplayMetrics.widthPixels;
            screenHeight = realDisplayMetrics.heightPixels;
            Logger2.info(screenWidth + "x" + screenHeight);
        }
    }

    public int getScreenWidth() {
        return screenWidth;
    }

    public int getScreenHeight() {
        return screenHeight;
    }

    /**
     * Reads density from the given context rather than from init, so it works without init. For
     * example, 2 dp at density 2.75 gives 5.5 + 0.5 = 6.0, truncated to 6.
     */
    public int dpToPx(Context context, float dp) {
        float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dp * scale + 0.5f); // 0.5f for round
    }
}
