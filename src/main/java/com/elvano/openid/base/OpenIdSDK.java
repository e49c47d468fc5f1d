/*
 * Looks up identifier SDK classes by their string names and calls their init and get methods
 * through the Tools reflection helpers, for OAID, Shumei and Elvano IDs. Getters turn a null
 * result or any thrown Throwable into an empty string. Init methods do not catch anything.
 */
package com.elvano.openid.base;

import android.content.Context;

public class OpenIdSDK {
    private OpenIdSDK() {
    }

    public static OpenIdSDK getInstance() {
        return InstanceImpl.mInstance;
    }

    /**
     * Holder class: the JVM creates mInstance only when getInstance first reads it, and class
     * initialization makes that creation happen once even across threads.
     */
    private static class InstanceImpl {
        private static final OpenIdSDK mInstance = new OpenIdSDK();
    }

    /**
     * 初始化OAID
     *
     * @param skip 是否跳过初始化；true:跳过，false:不跳过
     */
    public void initOAID(Context context, boolean skip) {
        // With skip true, nothing is loaded or invoked.
        if (!skip) {
            String classStr = "com.elvano.analysis.ext.MSANewSdk";
            String methodName = "initMSA";
            Class cls = Tools.classLoading(classStr);
            Tools.invokeOaid(cls, context, methodName, null);
        }
    }

    /**
     * 获得OAID
     *
     * @param skip 是否跳过收集；true:跳过，false:不跳过
     * @return OAID
     */
    public String getOaid(Context context, boolean skip) {
        try {
            if (!skip) {
                String classStr = "com.elvano.analysis.ext.MSANewSdk";
                String methodName = "getOaid";
                Class cls = Tools.classLoading(classStr);
                Object obj = Tools.invokeOaid(cls, context, methodName, null);
                // A null result is mapped to an empty string, so the toString call below never
                // runs on null.
                if (obj == null) {
                    obj = "";
                }
                return obj.toString();
            } else {
                return "";
            }
        } catch (Throwable e) {
            return "";
        }
    }

    public void initShumeiId(Context context, String orgType) {
        String classStr = "com.elvano.analysis.ext.ShumeiSdk";
        String methodName = "initShumei";
        Class cls = Tools.classLoading(classStr);
        Tools.invokeShumeiId(cls, context, orgType, methodName);
    }

    public String getShumeiId(Context context) {
        try {
            String classStr = "com.elvano.analysis.ext.ShumeiSdk";
            String methodName = "getShumeiId";
            Class cls = Tools.classLoading(classStr);
            // The caller's context is not forwarded here; the getter call passes null and an empty
            // orgType.
            Object obj = Tools.invokeShumeiId(cls, null, "", methodName);
            if (obj == null) {
                obj = "";
            }
            return obj.toString();
        } catch (Throwable e) {
            return "";
        }
    }

    public void initElvanoId(Context context, boolean setter) {
        String classStr = "com.elvano.openid.base.ElvanoSDK";
        String methodName = "initYZID";
        Class cls = Tools.classLoading(classStr);
        Tools.invokeElvanoId(cls, context, setter, true, methodName);
    }

    public String getElvanoId(Context context) {
        try {
            String classStr = "com.elvano.openid.base.ElvanoSDK";
            String methodName = "getElvanoId";
            Class cls = Tools.classLoading(classStr);
            Object obj = Tools.invokeElvanoId(cls, context, false, false, methodName);
            if (obj != null) {
                return obj.toString();
            }
        } catch (Throwable e) {
        }
        // Reached when the call returned null or threw.
        return "";
    }
}
