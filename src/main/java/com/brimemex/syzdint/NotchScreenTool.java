/*
 * Detects whether the screen has a notch, and its size, by probing device-specific system hooks
 * through reflection, system features and framework resources, plus the platform display-cutout
 * API from API 28. Every member is static and independent, and most probes swallow their failures
 * and fall back to false or zeros, so a probe that does not apply to the device is harmless to
 * call. isNotch ORs several probes; the size helpers return pixel values.
 */
package com.brimemex.syzdint;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.view.Display;
import android.view.View;
import android.view.WindowInsets;
import android.view.WindowManager;

import java.lang.reflect.Method;

public class NotchScreenTool {
    /**
     * 系统版本是否支持刘海屏
     */
    public static boolean isNotchSupportVersion() {
        return Build.VERSION.SDK_INT > Build.VERSION_CODES.O;
    }

    /**
     * 获取屏幕方向
     * @return Surface.ROTATION_* 常量
     */
    public static int getScreenAngle(Context context) {
        WindowManager wind = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = wind.getDefaultDisplay();
        return display.getRotation();
    }

    public static boolean isNotch(Context context) {
        // Short-circuits left to right, so the first probe that answers true ends the check and
        // the later reflective lookups are skipped.
        return isNotch_VIVO(context) || isNotch_OPPO(context) || isNotch_HUAWEI(context) || isNotch_XIAOMI(context)
                || isNotch_Lenovo(context);
    }

    public static boolean isNotch_VIVO(Context context) {
        try {
            // The class exists only on some builds; elsewhere loadClass throws, the catch swallows
            // it and the method answers false.
            Class<?> FtFeature = context.getClassLoader().loadClass("android.util.FtFeature");
            Method isFeatureSupport = FtFeature.getMethod("isFeatureSupport", int.class);
            isFeatureSupport.setAccessible(true);
            return (boolean) isFeatureSupport.invoke(null, 0x00000020);
        } catch (Throwable e) {
        }
        return false;
    }

    public static boolean isNotch_Lenovo(Context context) {
        boolean ret = false;
        try {
            // getIdentifier returns 0 when the framework defines no such bool, so ret stays false.
            int resId = context.getResources().getIdentifier("config_screen_has_notch", "bool", "android");
            if (resId > 0) {
                ret = context.getResources().getBoolean(resId);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }

    public static boolean hasNotchOnP(Activity activity) {
        // getDisplayCutout yields null below API 28, before the window is attached, and when the
        // platform reports no cutout, so each of these reads as no notch.
        return getDisplayCutout(activity) != null;
    }

    public static Object getDisplayCutout(Activity activity) {
        // getRootWindowInsets stays null until the decor view is attached to a window, so earlier
        // calls return null.
        View decorView = activity.getWindow().getDecorView();
        if (decorView != null && Build.VERSION.SDK_INT >= 28) {
            WindowInsets rootWindowInsets = decorView.getRootWindowInsets();
            if (rootWindowInsets != null) {
                try {
                    // The method is looked up by reflection and the result is returned as Object;
                    // any reflection failure falls through to null.
                    Method getDisplayCutout = rootWindowInsets.getClass().getMethod("getDisplayCutout");
                    return getDisplayCutout.invoke(rootWindowInsets);
                } catch (Exception ignored) {
                }
            }
        }
        return null;
    }

    public static boolean isNotch_OPPO(Context context) {
        try {
            PackageManager pm = context.getPackageManager();
            return pm.hasSystemFeature("com.oppo.feature.screen.heteromorphism");
        } catch (Throwable e) {
        }

        return false;
    }

    public static boolean isNotch_HUAWEI(Context context) {
        try {
            // A static call on a class present only on some builds; a missing class or method
            // makes the method return false.
            Class<?> HwNotchSizeUtil = context.getClassLoader().loadClass("com.huawei.android.util.HwNotchSizeUtil");
            Method get = HwNotchSizeUtil.getMethod("hasNotchInScreen");
            get.setAccessible(true);
            return (boolean) get.invoke(null);
        } catch (Throwable e) {
        }
        return false;
    }

    public static boolean isNotch_XIAOMI(Context context) {
        boolean ret = false;
        try {
            // Reads a system property through the hidden SystemProperties class; an unset property
            // gives the default 0, so only exactly 1 counts as a notch.
            Class<?> SystemProperties = context.getClassLoader().loadClass("android.os.SystemProperties");
            Method getInt = SystemProperties.getMethod("getInt", new Class[]{String.class, int.class});
            getInt.setAccessible(true);
            ret = (int) getInt.invoke(null, new Object[]{"ro.miui.notch", 0}) == 1;
        } catch (Throwable e) {
        }
        return ret;
    }

    public static int[] getNotchSize_HUAWEI(Context context) {
        // {0, 0} is returned when the class, method or call fails; on success the array returned
        // by the system call replaces it.
        int[] ret = new int[]{0, 0};
        try {
            Class<?> HwNotchSizeUtil = context.getClassLoader().loadClass("com.huawei.android.util.HwNotchSizeUtil");
            Method gs = HwNotchSizeUtil.getMethod("getNotchSize");
            gs.setAccessible(true);
            ret = (int[]) gs.invoke(null);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        } catch (Throwable e) {
        }
        return ret;
    }

    public static int[] getNotchSize_XIAOMI(Context context) {
        int[] ret = new int[]{0, 0};
        // Index 0 is the width and index 1 the height in pixels, each left at 0 when its dimen
        // resource is absent.
        if (isNotch_XIAOMI(context)) {
            int resourceId = context.getResources().getIdentifier("notch_width", "dimen", "android");
            if (resourceId > 0) {
                ret[0] = context.getResources().getDimensionPixelSize(resourceId);
            }
            resourceId = context.getResources().getIdentifier("notch_height", "dimen", "android");
            if (resourceId > 0) {
                ret[1] = context.getResources().getDimensionPixelSize(resourceId);
            }
        }
        return ret;
    }

    public static int getNotchHeight(Context context) {
        int ret = 0;
        // For these two probes the value is the framework's status_bar_height in pixels, not a
        // measured notch; every other device gets 0.
        if (isNotch_VIVO(context) || isNotch_OPPO(context)) {
            int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
            if (resourceId > 0) {
                ret = context.getResources().getDimensionPixelSize(resourceId);
            }
        }
        return ret;
    }
}
