/*
 * Sends events to a platform class that is looked up by name at runtime, so this code builds and
 * runs even when that class is absent. When the class can't be loaded, uploadEvent only logs and
 * returns. initAppInfo should run first, because it stores the application context that every
 * upload passes along.
 */
package com.wellevia.activity.dfga;

import android.content.Context;

import com.wellevia.activity.utils.Logger;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

/**
 * 反射委托：通过反射调用 DfgaPlatform。
 */
class ReflectiveDfgaDelegate implements IDfgaInterface {

    /**
     * Null until initAppInfo runs; an earlier upload passes null as the context argument.
     */
    private Context appContext;

    @Override
    public void initAppInfo(Context context, String taskVersion) {
        Logger.d("initAppInfo taskVersion=" + taskVersion);
        appContext = context.getApplicationContext();
    }

    @Override
    public void uploadEvent(String eventKey, HashMap hashMap) {
        Logger.d("uploadEvent eventKey=" + eventKey);
        try {
            Class<?> clazz = loadClassSafely("com.wellevia.dfga.sdk.DfgaPlatform");
            if (clazz != null) {
                Method getInstance = clazz.getDeclaredMethod("getInstance");
                getInstance.setAccessible(true);
                Object dfga = getInstance.invoke(clazz);

                // uploadEventWithoutTaskId
                Method uploadEvent = clazz.getDeclaredMethod("uploadEventWithoutTaskId", Context.class, String.class, Map.class);
                // The class, getInstance and this method are looked up again on every upload, with
                // no caching.
                uploadEvent.invoke(dfga, appContext, eventKey, hashMap);
                Logger.d("uploadEventWithoutTaskId eventKey=" + eventKey + " hint=" + hashMap);
            }
        } catch (Exception e) {
            Logger.e("uploadEvent Exception e = " + e.getMessage());
        } catch (Error e) {
            // Catching Error as well as Exception means linkage failures raised by the reflective
            // calls are logged here instead of reaching the caller.
            Logger.e("uploadEvent Error e = " + e.getMessage());
        }
    }

    /**
     * Tries the default Class.forName first, then the thread's context class loader, falling back
     * to the system loader. Any exception from the second attempt reaches the outer catch, so a
     * class that can't be found yields null instead of an exception.
     */
    private static Class<?> loadClassSafely(String name) {
        try {
            try {
                return Class.forName(name);
            } catch (ClassNotFoundException first) {
                ClassLoader loader = Thread.currentThread().getContextClassLoader();
                if (loader == null) {
                    loader = ClassLoader.getSystemClassLoader();
                }
                if (loader != null) {
                    return Class.forName(name, true, loader);
                }
                return null;
            }
        } catch (Exception e) {
            Logger.e("getClass Exception e = " + e.getMessage());
            return null;
        }
    }
}
