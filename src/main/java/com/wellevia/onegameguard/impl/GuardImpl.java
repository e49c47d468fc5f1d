/*
 * Implements the SDK's public entry points. init2 stores the context and init config, sets up
 * logging, the network SDK, the storage SDK and the event SDK, then fetches the daily upload limit
 * asynchronously. setUserInfo saves the user and, if today's limit allows it, schedules the
 * anti-cheating upload chain. startGuard and stopGuard only forward to GuardController.
 */
package com.wellevia.onegameguard.impl;

import android.app.Application;
import android.content.Context;

import com.one.networksdk.ApiServiceManager;
import com.wellevia.dfga.sdk.AccessType;
import com.wellevia.dfga.sdk.DfgaConfig;
import com.wellevia.dfga.sdk.DfgaPlatform;
import com.wellevia.onegameguard.GuardApi;
import com.wellevia.onegameguard.InitConfig;
import com.wellevia.onegameguard.SDKTYPE;
import com.wellevia.onegameguard.UserInfoConfig;
import com.wellevia.onegameguard.bean.ConfigResult;
import com.wellevia.onegameguard.bean.UploadConfig;
import com.wellevia.onegameguard.core.GuardController;
import com.wellevia.onegameguard.core.log.Logger2;
import com.wellevia.onegameguard.core.upload.UploadScheduler;
import com.wellevia.onegameguard.service.ConfigService;
import com.wellevia.onegameguard.utils.AppContextHolder;
import com.wellevia.onegameguard.utils.ConfigStore;
import com.wellevia.onegameguard.utils.json.JsonUtils;
import com.wellevia.retrofit2.Call;
import com.wellevia.retrofit2.Callback;
import com.wellevia.retrofit2.Response;
import com.wpsdkwpsdk.cos.api.CosManager;
import com.wpsdkwpsdk.cos.config.AppConfig;

import java.util.HashMap;
import java.util.Map;

public class GuardImpl implements GuardApi {
    @Override
    public void startGuard() {
        GuardController.getInstance().start();
    }

    @Override
    public void setApplication2(Application application) {
        DfgaPlatform.getInstance().setApplication(application);
    }

    @Override
    public void init2(Context context, InitConfig initConfig) {
        // Stored first because later steps and callbacks read the context back through
        // AppContextHolder.
        AppContextHolder.init(context);
        Logger2.init(context);
        // Saved before any request so CosUploader can later read the app id, domain and key from
        // ConfigStore.
        ConfigStore.saveInitConfig(context, initConfig);

        // 初始化网络SDK
        com.one.networksdk.InitConfig.Builder builder = new com.one.networksdk.InitConfig.Builder()
                .setDebugMode(false);
        ApiServiceManager.getInstance().init(context, builder.build());

        CosManager.getInstance().initAppConfig(context, new AppConfig(
                String.valueOf(initConfig.getAppId()),
                initConfig.getAppKey(),
                -1));

        // Task id 15 is also used for the config request, the upload folder and the success event.
        DfgaConfig.Builder dfgaConfigBuilder = new DfgaConfig.Builder()
                .setTaskId(15)
                .setAppId(initConfig.getAppId())
                .setAccessType(initConfig.getSdkType() == SDKTYPE.MAIN_LAND ?
                        AccessType.MAIN_LAND : AccessType.OVERSEA)
                .setDebugMode(false);
        DfgaPlatform.getInstance().initAppInfo(context, dfgaConfigBuilder.build());

        // 从服务器读取配置信息
        Map<String, String> params = new HashMap<>();
        // Unlike the getCosConfig request, these parameters are not signed.
        params.put("aid", String.valueOf(initConfig.getAppId()));
        params.put("tid", String.valueOf(15));
        params.put("osType", "2");
        ApiServiceManager.getInstance()
                .obtainService(ConfigService.class)
                .getConfig(initConfig.getDomain() + "/getconfig", params)
                .enqueue(new Callback<ConfigResult>() {
                    @Override
                    public void onFailure(Call<ConfigResult> call, Throwable t) {

                    }

                    @Override
                    public void onResponse(Call<ConfigResult> call, Response<ConfigResult> response) {
                        ConfigResult result = response.body();
                        // On failure, or when configInfo is missing, nothing is saved, so
                        // shouldUpload uses whatever upload config ConfigStore already holds.
                        if (result != null && result.isSuccess()) {
                            if (result.getConfigInfo() != null) {
                                // configInfo maps "aheConfig" to a JSON string that is parsed into
                                // UploadConfig; a value that is not a String fails the cast.
                                UploadConfig uploadConfig = JsonUtils.fromJson(
                                        (String) result.getConfigInfo().get("aheConfig"),
                                        UploadConfig.class);
                                ConfigStore.saveUploadConfig(AppContextHolder.getContext(), uploadConfig);
                            }
                        }
                    }
                });
    }

    @Override
    public void setUserInfo(UserInfoConfig userInfo) {
        // Returns early when init2 has not stored a context. The config request is asynchronous,
        // so a call made right after init2 may check the limit before the new config is saved.
        Context context = AppContextHolder.getContext();
        if (context == null) {
            return;
        }
        ConfigStore.saveUserInfo(context, userInfo);
        // Each accepted call schedules another chain, so repeated calls made before an upload
        // completes can queue more than one upload while the counter is still unchanged.
        if (UploadScheduler.getInstance().shouldUpload(context)) {
            UploadScheduler.getInstance().scheduleAntiCheating();
        }
    }

    @Override
    public void stopGuard() {
        GuardController.getInstance().stop();
    }

}
