/*
 * Bootstraps the SDK from an Application in a fixed sequence: base services, the logger tag, the
 * DFGA platform and a Crashlytics custom key, then AppsFlyer with a key read through
 * AppInfoProvider.getMetaData.
 */
package com.wellevia.global.core.application;

import android.app.Application;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.wellevia.dfga.sdk.DfgaPlatform;
import com.wellevia.global.ad.AppsFlyerManager;
import com.wellevia.global.base.SdkBase;
import com.wellevia.global.base.common.info.AppInfoProvider;
import com.wellevia.global.base.util.Logger2;

public class GlobalSdk {
    private static final String SDK_VERSION = "sdk_version";


    public static void init(Application application) {
        // 初始化 SDK 基础功能
        SdkBase.init(application);
        // 初始化日志系统（设置 TAG）
        Logger2.setTag("WelleVia");
        // DFGA 平台初始化
        DfgaPlatform.getInstance().setApplication(application);
        // 向 Crashlytics 记录 SDK 版本
        FirebaseCrashlytics.getInstance().setCustomKey(SDK_VERSION, "2.42.0");
        // AppsFlyer 初始化：读取 af_dev_key 失败时只记录日志
        try {
            // The try covers both the key lookup and the AppsFlyer init, so an exception from
            // either is caught and only logged, and init still returns normally.
            String afDevKey = AppInfoProvider.getMetaData(application, "af_dev_key");
            AppsFlyerManager.getInstance().init(application, afDevKey);
        } catch (Exception e) {
            Logger2.error("get af_dev_key error");
        }
    }
}
