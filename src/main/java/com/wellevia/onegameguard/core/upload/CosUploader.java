/*
 * Runs the anti-cheating upload chain from a Handler on the main looper. schedule posts a delayed
 * message, and the handler turns ANTI_CHEATING into two steps: it logs the collected user
 * parameters, then requests storage settings from the server. A successful settings response is
 * saved to ConfigStore, and a new thread zips the log folder and uploads the zip; uploadFile reads
 * those saved settings back. A successful upload, or on x86 a failure with code 7003, ends in
 * reportUploadResult, which bumps the daily upload counter and sends a success event carrying the
 * device checks.
 */
package com.wellevia.onegameguard.core.upload;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.one.networksdk.ApiServiceManager;
import com.wellevia.dfga.sdk.DfgaPlatform;
import com.wellevia.onegameguard.InitConfig;
import com.wellevia.onegameguard.UserInfoConfig;
import com.wellevia.onegameguard.bean.CosConfigResult;
import com.wellevia.onegameguard.bean.CosSettings;
import com.wellevia.onegameguard.core.log.Logger2;
import com.wellevia.onegameguard.service.ConfigService;
import com.wellevia.onegameguard.utils.AppContextHolder;
import com.wellevia.onegameguard.utils.CheatingChecker;
import com.wellevia.onegameguard.utils.ConfigStore;
import com.wellevia.onegameguard.utils.DeviceInfo;
import com.wellevia.onegameguard.utils.SignUtils;
import com.wellevia.onegameguard.utils.ZipUtils;
import com.wellevia.onegameguard.utils.json.JsonUtils;
import com.wellevia.onegameguard.utils.security.DeviceSecurity;
import com.wellevia.onegameguard.utils.security.EnvInfoProvider;
import com.wellevia.retrofit2.Call;
import com.wellevia.retrofit2.Callback;
import com.wellevia.retrofit2.Response;
import com.wpsdkwpsdk.cos.api.CosManager;
import com.wpsdkwpsdk.cos.api.CosTaskCallBack;
import com.wpsdkwpsdk.cos.api.request.UploadRequestParam;
import com.wpsdkwpsdk.cos.api.result.UploadResult;
import com.wpsdkwpsdk.cos.config.CosConfig;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class CosUploader {

    private static Set<TaskType> pendingTasks = new HashSet<>(5);

    /**
     * The task's ordinal becomes the message's what value and the task itself its obj, but the
     * handler looks only at obj. Repeated calls queue separate messages, so each one runs its own
     * fetch.
     */
    public static synchronized void schedule(TaskType taskType, long delayMs) {
        pendingTasks.add(taskType);
        Message message = handler.obtainMessage(taskType.ordinal());
        message.obj = taskType;
        handler.sendMessageDelayed(message, delayMs);
    }

    /**
     * Only ANTI_CHEATING does any work; every other task type falls through and is ignored.
     */
    private static void dispatchTask(TaskType taskType) {
        switch (taskType) {
            case ANTI_CHEATING:
                logUserParams();
                CosUploader.fetchCosConfig();
                break;
            default:
                break;
        }
    }

    /**
     * Removes the "https://&lt;bucket&gt;." prefix from the upload and CDN hosts.
     */
    private static void stripBucketPrefix(CosSettings cosSettings) {
        String prefix = "https://" + cosSettings.getBucket() + ".";
        if (cosSettings.getUploadHost() != null && cosSettings.getUploadHost().contains(prefix)) {
            cosSettings.setUploadHost(cosSettings.getUploadHost().replaceFirst(prefix, ""));
        }
        if (cosSettings.getCdnHost() != null && cosSettings.getCdnHost().contains(prefix)) {
            cosSettings.setCdnHost(cosSettings.getCdnHost().replaceFirst(prefix, ""));
        }
    }

    private static void logUserParams() {
        Logger2.log(JsonUtils.toJson(UserParams.getInstance().collectParams()));
    }

    /**
     * Bound to the main looper, so dispatchTask and the start of the config request run on the
     * main thread. Messages whose obj is not a TaskType are dropped.
     */
    private static Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            Object obj = msg.obj;
            if (obj != null && obj instanceof TaskType) {
                dispatchTask((TaskType) obj);
            }
        }
    };

    /**
     * Relies on fetchCosConfig having saved storage settings first. The upload is keyed by the
     * user id saved in setUserInfo and goes to business folder "15".
     */
    public static void uploadFile(String fileUri) {
        Context context = AppContextHolder.getContext();
        String userId = ConfigStore.getUserInfo(context).getUserId();
        CosConfig cosConfig = toCosConfig(ConfigStore.getCosSettings(context));
        String path = String.format("/%s/2/**", ConfigStore.getInitConfig(context).getAppId());
        UploadRequestParam requestParam = new UploadRequestParam
                .Builder(userId, path)
                .setBusinessFolder(String.valueOf(15))
                .build();
        CosManager.getInstance().uploadOuterConfigFile(
                context,
                requestParam,
                fileUri,
                cosConfig,
                new CosTaskCallBack<UploadResult>() {
                    @Override
                    public void onSuccess(UploadResult uploadResult) {
                        Log.d("test", "文件上传成功，地址为：" + uploadResult.accessUrl);
                        reportUploadResult(uploadResult);
                    }

                    @Override
                    public void onFail(int errorCode, String errorMsg) {
                        Log.d("test", "文件上传失败" + "code:" + errorCode + " msg:" + errorMsg);
                        // On x86 the logger writes nothing, so a failure with code 7003 is still
                        // reported, as a completed upload with a null result. Other failures are
                        // only logged and do not count toward the daily limit.
                        if (DeviceInfo.isX86Arch() && errorCode == 7003) {
                            reportUploadResult(null);
                        }
                    }

                    @Override
                    public void onProgress(long progress, long max) {
                        Log.d("test", "upload byte" + progress + ":" + max);

                    }
                }
        );
    }

    /**
     * Signs the parameters and posts them to the getCosConfig path under the app's domain. A
     * failed call or an unsuccessful body is ignored, so no upload happens and the daily counter
     * stays unchanged.
     */
    public static void fetchCosConfig() {
        Context context = AppContextHolder.getContext();
        long timestamp = System.currentTimeMillis();
        String osType = "2";
        InitConfig initConfig = ConfigStore.getInitConfig(context);
        Map<String, String> params = new HashMap<>();
        params.put("oaid", String.valueOf(initConfig.getAppId()));
        params.put("ndid", DeviceInfo.getNdid(context));
        params.put("osType", osType);
        // The timestamp is added before signing so the signature covers it. "sign" itself is added
        // afterwards, so it is not part of the signed string.
        params.put("t", String.valueOf(timestamp));
        params.put("sign", signParams(params));
        ApiServiceManager.getInstance()
                .obtainService(ConfigService.class)
                .getCosConfig(initConfig.getDomain() + "/newapi/ahe/getCosConfig", params)
                .enqueue(new Callback<CosConfigResult>() {
                    @Override
                    public void onFailure(Call<CosConfigResult> call, Throwable t) {

                    }

                    @Override
                    public void onResponse(Call<CosConfigResult> call, Response<CosConfigResult> response) {
                        CosConfigResult result = response.body();
                        if (result != null && result.isSuccess()) {
                            ConfigStore.saveCosSettings(context, result.getCosInfo());
                            // Zipping and uploading run on their own thread rather than inside
                            // this callback.
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    String logDir = Logger2.getLogDir();
                                    // The zip sits next to the folder: a folder ending in
                                    // /one_game_guard yields /one_game_guard.zip.
                                    String logZip = logDir + ".zip";
                                    ZipUtils.zip(logDir, logZip);
                                    CosUploader.uploadFile(logZip);
                                }
                            }).start();
                        }
                    }
                });
    }

    /**
     * Skips empty keys, sorts the rest, joins them as key=value with "&", appends the secret with
     * no separator, then digests the result with SignUtils. For example, {t=5, osType=2} gives
     * "osType=2&t=5" followed by the secret. A null value prints as "null".
     */
    private static String signParams(Map<String, String> params) {
        String secret = "YOUR_SIGN_SECRET";
        List<String> keyList = new ArrayList<>();
        StringBuilder stringBuilder = new StringBuilder();
        for (String key : params.keySet()) {
            if (!TextUtils.isEmpty(key)) {
                keyList.add(key);
            }
        }
        Collections.sort(keyList);
        for (int i = 0; i < keyList.size(); i++) {
            String key = keyList.get(i);
            String value = params.get(key);
            stringBuilder.append(String.format("%s=%s", key, value));
            if (i != keyList.size() - 1) {
                stringBuilder.append("&");
            }
        }
        stringBuilder.append(secret);
        return SignUtils.digest(stringBuilder.toString());
    }

    /**
     * Strips the bucket prefix from both hosts first, then copies the bucket, region, expiry and
     * current times, both hosts and the temporary credentials into the SDK's CosConfig.
     */
    private static CosConfig toCosConfig(CosSettings cosSettings) {
        stripBucketPrefix(cosSettings);
        CosConfig cosConfig = new CosConfig();
        cosConfig.setBucket(cosSettings.getBucket());
        cosConfig.setRegion(cosSettings.getRegion());
        cosConfig.setExpiredTime(cosSettings.getExpiredTime());
        cosConfig.setCurrentTime(cosSettings.getCurrentTime());
        cosConfig.setUploadHost(cosSettings.getUploadHost());
        cosConfig.setTmpSecretId(cosSettings.getTmpSecretId());
        cosConfig.setTmpSecretKey(cosSettings.getTmpSecretKey());
        cosConfig.setSessionToken(cosSettings.getSessionToken());
        cosConfig.setCdnHost(cosSettings.getCdnHost());
        return cosConfig;
    }

    /**
     * Increments the daily counter first, then passes freshly collected environment info to
     * DeviceSecurity before building the event. The event carries the same fields as
     * UserParams.collectParams plus fileurl.
     */
    private static void reportUploadResult(UploadResult uploadResult) {
        Context context = AppContextHolder.getContext();
        UploadScheduler.getInstance().incrementUploadedTimes(context);
        DeviceSecurity.update(context, EnvInfoProvider.collect(context));

        UserInfoConfig userInfoConfig = ConfigStore.getUserInfo(context);
        InitConfig initConfig = ConfigStore.getInitConfig(context);
        Map<String, String> eventParams = new HashMap<>();
        eventParams.put("userid", userInfoConfig.getUserId());
        eventParams.put("ndid", DeviceInfo.getNdid(context));
        eventParams.put("roleid", userInfoConfig.getRoldId());
        // A null result comes only from the x86 7003 path, so in that case fileurl carries a note
        // instead of a URL.
        eventParams.put("fileurl", uploadResult == null ? "x86 or x86_64 arch was not supported!" : uploadResult.accessUrl);
        eventParams.put("signinfo", DeviceInfo.getSignInfo(context));
        eventParams.put("emulator", String.valueOf(DeviceSecurity.isEmulator(context)));
        eventParams.put("xposed", String.valueOf(DeviceInfo.isXposedInstalled()));
        eventParams.put("os", "Android");
        eventParams.put("t", String.valueOf(System.currentTimeMillis()));
        eventParams.put("appid", String.valueOf(initConfig.getAppId()));
        eventParams.put("hit_symbols", "TODO");
        eventParams.put("serverid", userInfoConfig.getServerId());
        eventParams.put("pn", DeviceInfo.getPackageName(context));
        eventParams.put("debugged", String.valueOf(CheatingChecker.beDebuggedByOther()));
        eventParams.put("islaunchfromassist", String.valueOf(CheatingChecker.isLaunchFromAssist()));
        // Task id 15 matches the one given to DfgaConfig in GuardImpl.init2 and the upload
        // business folder.
        DfgaPlatform.getInstance().uploadEvent(context, 15, "kWMAHEUploadAHESDKFileSuccess", eventParams);
    }
}
