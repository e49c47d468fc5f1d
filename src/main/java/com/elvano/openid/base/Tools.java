package com.elvano.openid.base;

import android.content.Context;

/**
 * Reaches the device-id providers by reflection, so the SDK builds without them. A provider that is not there
 * answers null.
 */
public class Tools {
    public static Class classLoading(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            return null;
        }
    }

    /** Calls the provider's static method(Context, listener). */
    public static Object invokeOaid(Class cls, Context context, String methodName, Object listener) {
        return invoke(cls, methodName, new Class[]{Context.class, Object.class}, context, listener);
    }

    /** Calls the provider's static method(Context, String orgType). */
    public static Object invokeShumeiId(Class cls, Context context, String orgType, String methodName) {
        return invoke(cls, methodName, new Class[]{Context.class, String.class}, context, orgType);
    }

    /** Calls the provider's static method(Context, boolean setter, boolean init). */
    public static Object invokeElvanoId(Class cls, Context context, boolean setter, boolean init, String methodName) {
        return invoke(cls, methodName, new Class[]{Context.class, boolean.class, boolean.class}, context, setter, init);
    }

    private static Object invoke(Class cls, String methodName, Class[] types, Object... args) {
        if (cls == null) {
            return null;
        }
        try {
            return cls.getMethod(methodName, types).invoke(null, args);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(methodName + " failed", e);
        }
    }
}
