/*
 * Runs the SDK start-up sequence for an activity. It reads or fetches an advertising id on an IO
 * thread, waits for the event recorder to hand over an ad id, reports init timing, then requests
 * the init config and the third-account config in parallel. On success both configs are copied
 * into shared singletons (SdkState, AppUrls, LoginPlatform) and saved through ConfigCache.
 * finishInit then attaches services, starts the platform SDKs and calls the init callback. If a
 * request fails, the missing part is loaded from ConfigCache instead. A successful request also
 * stores a time value and may schedule a role-login alarm, which on Android 12 and later can first
 * ask for the exact-alarm permission.
 */
package com.wellevia.global.core.init;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.SystemClock;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;

import com.hihonor.gamecenter.gcjointoperationsdk.GCJointOperation;
import com.wellevia.gateway.core.bean.param.InitParam;
import com.wellevia.global.base.SdkBase;
import com.wellevia.global.base.app.info.AppInfoProvider;
import com.wellevia.global.base.net.bean.StandardBaseResult;
import com.wellevia.global.base.net.observer.ActionCallback;
import com.wellevia.global.base.res.ResourceUtils;
import com.wellevia.global.base.util.Logger2;
import com.wellevia.global.base.util.PreferenceUtil;
import com.wellevia.global.base.util.TimeUtil;
import com.wellevia.global.core.IGlobalSdkAPICallback;
import com.wellevia.global.core.bean.AllConfigBean;
import com.wellevia.global.core.bean.GetConfigBean;
import com.wellevia.global.core.common.Constant;
import com.wellevia.global.core.store.ConfigCache;
import com.wellevia.global.core.store.SdkState;
import com.wellevia.global.core.moudle.adid.AdIdManager;
import com.wellevia.global.core.moudle.loader.ModuleLoader;
import com.wellevia.global.core.moudle.permission.PermissionRequester;
import com.wellevia.global.core.moudle.record.EventRecorder;
import com.wellevia.global.core.moudle.record.RoleLoginRecordReceiver;
import com.wellevia.global.core.moudle.router.IntentRouter;
import com.wellevia.global.core.net.ApiServiceManager2;
import com.wellevia.global.core.net.ConfigObserver;
import com.wellevia.global.core.net.request.KgRequestCallback;
import com.wellevia.global.core.net.request.RoleLoginRequest;
import com.wellevia.global.core.service.ServiceHub;
import com.wellevia.global.core.utils.AppUrls;
import com.wellevia.global.core.utils.AsyncCallbacks;
import com.wellevia.global.core.utils.ConvertUtil;
import com.wellevia.global.core.utils.DeviceUtil;
import com.wellevia.global.core.utils.TrackSwitch;
import com.wellevia.global.login.LoginInfo;
import com.wellevia.global.login.LoginPlatform;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.Locale;
import java.util.Random;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.validation.constraints.NotNull;

/**
 * All members are static and share state only through singletons, preferences and one flag;
 * requestConfig is also public and passes its isRetry flag to both fetch calls.
 */
public class InitAssistPlatform {

    /**
     * Guards initHonorPlatform so the GCJointOperation init runs at most once per process, even
     * when finishInit runs again.
     */
    private static AtomicBoolean gcJointInitialized = new AtomicBoolean(false);

    /**
     * Starts the chain initSdk, subscribeAdId, initAfterRecord, continueInit, requestConfig.
     * startTime is taken with nanoTime before any work, so the reported timing covers the ad id
     * lookup and the wait for the recorder.
     */
    public static void initSdk(final Activity activity, final IGlobalSdkAPICallback.IInitCallback callback) {
        final long startTime = System.nanoTime();
        subscribeAdId(activity, new ActionCallback<String>() {
            @Override
            protected String getKey() {
                return activity.toString();
            }

            // Success and failure lead to the same next step, so a failed ad id lookup does not
            // stop init.
            @Override
            protected void onSuccess(String s) {
                InitAssistPlatform.initAfterRecord(activity, startTime, callback);
            }

            @Override
            protected void onFail(String s) {
                InitAssistPlatform.initAfterRecord(activity, startTime, callback);
            }
        });
    }

    /**
     * Emits one ad id: the stored one when present, otherwise a fresh lookup. The work runs on
     * Schedulers.io because fetchAdId blocks, and the observer is called on the main thread.
     */
    private static void subscribeAdId(final Activity activity, Observer<String> observer) {
        Observable.create(new ObservableOnSubscribe<String>() {
            @Override
            public void subscribe(ObservableEmitter<String> emitter) throws Exception {
                String adId = PreferenceUtil.getString(activity, "preference_param_advertising_id");
                if (TextUtils.isEmpty(adId)) {
                    // With no stored id the caller waits for the blocking lookup; when it throws,
                    // fetchAdId returns an empty string, which is still emitted.
                    emitter.onNext(fetchAdId(activity));
                    emitter.onComplete();
                } else {
                    // With a stored id the observer gets it at once and a refresh still runs on
                    // the IO thread afterwards, so the new value only shows up in later reads of
                    // the preference.
                    emitter.onNext(adId);
                    emitter.onComplete();
                    // get the latest adId for later use
                    fetchAdId(activity);
                }
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(observer);
    }

    /**
     * Sink for the ad id callback in reportInitResult; it discards its argument.
     */
    private static void ignoreMessage(String message) {
    }

    /**
     * Init goes on only when the recorder calls this listener, not when the Rx observer above
     * finishes; the ad id from the observer is not passed on.
     */
    private static void initAfterRecord(final Activity activity, final long startTime, final IGlobalSdkAPICallback.IInitCallback callback) {
        EventRecorder.getInstance().addAdIdListener(adId -> InitAssistPlatform.continueInit(activity, startTime, callback, adId));
    }

    /**
     * Timing is reported and the record tasks started before the config request, which is sent
     * with isRetry false.
     */
    private static void continueInit(Activity activity, long startTime, IGlobalSdkAPICallback.IInitCallback callback, String adId) {
        reportInitTiming(activity, startTime);
        requestConfig(activity, callback, false);
    }

    /**
     * Called when at least one of the two requests failed; failedConfig carries whichever part
     * arrived. There are four cases: both parts present, only the init config (third config comes
     * from cache), only the third config (init config comes from cache), or neither (both come
     * from cache). Each branch reaches finishInit from its success or failure path, and a cache
     * failure passes isSuccess false.
     */
    private static void updateConfigOnFailed(final Activity act, final AllConfigBean failedConfig, final IGlobalSdkAPICallback.IInitCallback callback) {
        final GetConfigBean initConfig = failedConfig.getInitConfigBean();
        final LoginInfo thirdConfig = failedConfig.getThirdAccountConfigBean();
        // When failedConfig reports itself full, both parts are applied as if the request had
        // succeeded.
        if (failedConfig.isSetFull()) {
            Logger2.d("---InitAssistPlatform---updateConfigFromNetOnFailed but both config not empty, should not happen");
            applyInitConfig(act, initConfig);
            applyThirdAccountConfig(act, thirdConfig);
            finishInit(act, true, callback);
        } else if (initConfig != null) {
            applyInitConfig(act, initConfig);
            Logger2.i("---InitAssistPlatform---updateConfigFromNetOnFailed third config failed");
            // The failure is recorded before the cache lookup, so it is counted even if the cache
            // also fails.
            EventRecorder.getInstance().recordThirdConfigFailed();
            ConfigCache.getInstance().loadThirdConfigAsync(act, new AsyncCallbacks.ResultCallback<LoginInfo>() {
                @Override
                public void onSuccess(LoginInfo loginInfo) {
                    onThirdConfigLoaded(loginInfo);
                }

                // The network init config is already applied at this point; only the cached third
                // config is added here.
                public void onThirdConfigLoaded(LoginInfo loginInfo) {
                    InitAssistPlatform.applyThirdAccountConfig(act, loginInfo);
                    InitAssistPlatform.finishInit(act, true, callback);
                }

                @Override
                public void onFail(Throwable t) {
                    Logger2.e("---InitAssistPlatform---getThirdConfigAsy failed:" + t.toString());
                    InitAssistPlatform.finishInit(act, false, callback);
                }
            });
        } else if (thirdConfig != null) {
            applyThirdAccountConfig(act, thirdConfig);
            Logger2.i("---InitAssistPlatform---updateConfigFromNetOnFailed init config failed");
            EventRecorder.getInstance().recordInitConfigFailed();
            ConfigCache.getInstance().loadInitConfigAsync(act, new AsyncCallbacks.ResultCallback<GetConfigBean>() {
                @Override
                public void onSuccess(GetConfigBean getConfigBean) {
                    onInitConfigLoaded(getConfigBean);
                }

                // The network third config is already applied; only the cached init config is
                // added.
                public void onInitConfigLoaded(GetConfigBean getConfigBean) {
                    InitAssistPlatform.applyInitConfig(act, getConfigBean);
                    InitAssistPlatform.finishInit(act, true, callback);
                }

                @Override
                public void onFail(Throwable t) {
                    Logger2.e("---InitAssistPlatform---getInitConfigAsy failed:" + t.toString());
                    InitAssistPlatform.finishInit(act, false, callback);
                }
            });
        } else {
            Logger2.i("---InitAssistPlatform---updateConfigFromNetOnFailed init and third config failed");
            EventRecorder.getInstance().recordInitConfigFailed();
            EventRecorder.getInstance().recordThirdConfigFailed();
            ConfigCache.getInstance().loadAllConfigAsync(act, new AsyncCallbacks.ResultCallback<AllConfigBean>() {
                @Override
                public void onSuccess(AllConfigBean allConfigBean) {
                    onAllConfigLoaded(allConfigBean);
                }

                // Both parts come from the cache here.
                public void onAllConfigLoaded(AllConfigBean cacheConfig) {
                    InitAssistPlatform.applyInitConfig(act, cacheConfig.getInitConfigBean());
                    InitAssistPlatform.applyThirdAccountConfig(act, cacheConfig.getThirdAccountConfigBean());
                    InitAssistPlatform.finishInit(act, true, callback);
                }

                @Override
                public void onFail(Throwable t) {
                    Logger2.e("---InitAssistPlatform---getAllConfigAsy failed:" + t.toString());
                    InitAssistPlatform.finishInit(act, false, callback);
                }
            });
        }
    }

    /**
     * Order: shared state from updateInitData first, then the AI help setting, then the bean is
     * saved through ConfigCache, the same cache updateConfigOnFailed loads from.
     */
    private static void applyInitConfig(Activity act, GetConfigBean initConfig) {
        updateInitData(act, initConfig);
        SdkState.getInstance().setAiHelpConfig(initConfig.getAiHelpConfig());
        saveConfigBean(act, initConfig);
    }

    /**
     * initPlatform runs before setSessionActive(true), and initGateway returns early once the
     * session is active, so the gateway starts on the first finish and is skipped on later ones.
     * The session is marked active even when isSuccess is false. The callback fires last, after
     * all state is set.
     */
    private static void finishInit(Activity act, boolean isSuccess, IGlobalSdkAPICallback.IInitCallback callback) {
        ServiceHub.getInstance().attach(act);
        initPlatform(act);
        SdkState.getInstance().setLoggedIn(isSuccess);
        SdkState.getInstance().setSessionActive(true);
        IntentRouter.init();
        Logger2.i("---InitAssistPlatform---init sdk end");

        callback.finish();
    }

    /**
     * Login info goes into LoginPlatform before ModuleLoader.load runs, and is then saved through
     * ConfigCache.
     */
    private static void applyThirdAccountConfig(Activity act, LoginInfo loginInfo) {
        LoginPlatform.getInstance().setLoginInfo(loginInfo);
        ModuleLoader.load(act);
        saveThirdAccountConfig(act, loginInfo);
    }

    /**
     * Both fetches are subscribed on IO threads and deliver on the main thread, so ConfigObserver
     * and everything it calls run on the main thread.
     */
    public static void requestConfig(final Activity activity, final IGlobalSdkAPICallback.IInitCallback callback, final boolean isRetry) {
        // 请求接口
        Observable<StandardBaseResult<GetConfigBean>> initConfigObservable
                = ApiServiceManager2.fetchConfig(activity, isRetry);
        Observable<StandardBaseResult<LoginInfo>> thirdAccountObservable
                = ApiServiceManager2.fetchThirdAccountConfig(activity, isRetry);

        initConfigObservable = initConfigObservable.subscribeOn(Schedulers.io());
        initConfigObservable = initConfigObservable.observeOn(AndroidSchedulers.mainThread());
        thirdAccountObservable = thirdAccountObservable.subscribeOn(Schedulers.io());
        thirdAccountObservable = thirdAccountObservable.observeOn(AndroidSchedulers.mainThread());

        // mergeDelayError holds back an error from one stream until the other has finished, so
        // items from both requests reach ConfigObserver before any error does.
        Observable.mergeDelayError(initConfigObservable, thirdAccountObservable)
                .subscribe(new ConfigObserver(activity, new ConfigObserver.ConfigCallback() {
                    @Override
                    public void onError2(int errorCode, String msg, AllConfigBean errorConfig) {
                        Logger2.e("---InitAssistPlatform---code: " + errorCode + " errorMsg:" + msg);
                        InitAssistPlatform.updateConfigOnFailed(activity, errorConfig, callback);
                    }

                    @Override
                    public void onSuccess(AllConfigBean allConfigBean) {
                        InitAssistPlatform.applyInitConfig(activity, allConfigBean.getInitConfigBean());
                        InitAssistPlatform.applyThirdAccountConfig(activity, allConfigBean.getThirdAccountConfigBean());
                        InitAssistPlatform.finishInit(activity, true, callback);
                        InitAssistPlatform.checkConfigConsistency(activity, allConfigBean.getInitConfigBean());
                    }
                }));

        // fetchKg starts at once with its own callback and does not wait for the config results.
        ApiServiceManager2.fetchKg(activity, new KgRequestCallback(activity));

    }

    /**
     * Mismatches reported by TrackSwitch are only logged; nothing else is done about them.
     */
    private static void checkConfigConsistency(Activity activity, GetConfigBean configBean) {
        if (!TrackSwitch.isFacebookConsistent(activity, configBean.getAdidFacebook())) {
            Logger2.e("---InitAssistPlatform---facebook_app_id is inconsistent with the server!");
        }

        if (!TrackSwitch.isAppsFlyerConsistent(activity, configBean.getAppsFlyerConfig().getDevKey())) {
            Logger2.e("---InitAssistPlatform---af_dev_key is inconsistent with the server!");
        }
        if(!TextUtils.isEmpty(String.valueOf(configBean.getTimestamp()))) {
            // Stores the server timestamp minus TimeUtil.getServerOffset(); for example a
            // timestamp of 1000 and an offset of 200 store 800.
            PreferenceUtil.putLong(activity, "preference_param_time_d_value", (configBean.getTimestamp() - TimeUtil.getServerOffset()));
        }
        // The alarm is scheduled only when kgRoleLoginLog is 1 and the interval is non-zero; the
        // listener passed is null, so no role-login callback follows.
        if(configBean.getKgRoleLoginLog()==1&&configBean.getRoleLoginLogInterval()!=0){
            InitAssistPlatform.scheduleRoleLoginWithCallback(activity, configBean,null);
        }
    }

    /**
     * Blocking lookup: AdIdManager instance 1 when Constant.isGooglePlay is true, otherwise
     * instance 0. When the lookup throws, it returns the empty string and the stored preference
     * keeps its old value. The log in finally runs in both cases.
     */
    private static String fetchAdId(Context context) {
        String adId = "";
        try {
            if (Constant.isGooglePlay(context)) {
                adId = AdIdManager.getInstance(1).getAdIdSync(context);
            } else {
                adId = AdIdManager.getInstance(0).getAdIdSync(context);
            }
            // Only a lookup that did not throw replaces the stored ad id.
            PreferenceUtil.putString(context, "preference_param_advertising_id", adId);
        } catch (Exception e) {
            // do nothing
        } finally {
            Logger2.e("---InitAssistPlatform---更新adid到sp文件：" + adId);
        }
        return adId;
    }

    /**
     * Reports the timing first, then starts the role recorder.
     */
    private static void reportInitTiming(Activity activity, long startTime) {
        reportInitResult(activity, startTime);
        startRecordTasks();
    }

    private static void reportInitResult(Activity activity, long startTime) {
        // The ad id is read back from preferences, so it is whatever subscribeAdId or its refresh
        // last stored. The duration is turned from nanoseconds into milliseconds with one decimal:
        // 1,234,567,890 ns gives 1234.6ms. Locale.getDefault() picks the decimal separator, so
        // some locales give 1234,6ms.
        EventRecorder.getAdIdRecorder().observeAdId(activity, adid -> ignoreMessage(adid));
        EventRecorder.getInstance().recordInitTiming(
                PreferenceUtil.getString(activity, "preference_param_advertising_id"),
                String.format(Locale.getDefault(), "%.1fms", (System.nanoTime() - startTime) / 1e6d)
        );
        EventRecorder.getInstance().flush();
        EventRecorder.getInstance().commit();
        Log.e("WelleVia", "ndid:" + DeviceUtil.getNdid(activity));
        Log.e("WelleVia", "udid:" + DeviceUtil.getUdid(activity));
    }

    /**
     * Returns early once SdkState reports an active session; finishInit sets that flag only after
     * this runs. Integer.valueOf and Integer.parseInt throw NumberFormatException when the channel
     * code or the gw_app_id meta-data is not numeric. The meta-data is read from
     * SdkBase.getContext(), not from context.
     */
    private static void initGateway(Context context) {
        if (SdkState.getInstance().isSessionActive()) {
            Logger2.i("---InitAssistPlatform---GateWaySDK is already initialized");
            return;
        }
        String channelCode = Constant.getChannelCode(context);
        InitParam.DfgaParam dfgaParam = new InitParam.DfgaParam(
                PreferenceUtil.getString(context, "preference_param_advertising_id"),
                PreferenceUtil.getString(context, "preference_param_appsflyer_id"),
                Integer.valueOf(channelCode),
                channelCode,
                Constant.getAppVersion(context),
                AppUrls.getDfgaUrl(),
                AppUrls.getDfgaKey());
        String privateKey = AppInfoProvider.getMetaData(SdkBase.getContext(), "gw_private_key");
        int appId = Integer.parseInt(AppInfoProvider.getMetaData(SdkBase.getContext(), "gw_app_id"));
        InitParam.Builder builder =
                new InitParam.Builder().setAppId(appId).setPrivateKey(privateKey).setDfgaParam(dfgaParam)
                        .setDeviceId(DeviceUtil.getNdid(context)).setDebug(Logger2.isDebug())
                        .setDomain(AppUrls.getDomain());


        // context must be an Activity for this cast; initPlatform passes one.
        GWSDK.startGateway((Activity) context, builder.build());
    }

    /**
     * Both recorder tasks start during continueInit, before any config has arrived.
     */
    private static void startRecordTasks() {
        EventRecorder.getRoleRecorder().startRecord();
        EventRecorder.getRoleRecorder().startRoleRecord();
    }

    /**
     * Copies server config into SdkState and AppUrls; a null config is ignored. Some fields are
     * overwritten only when the server sends a non-empty or non-zero value, so an older value
     * survives an empty one: the strings checked with TextUtils.isEmpty, the network timeout, the
     * reissue pay types and the push contract content. All other fields are set whatever their
     * value.
     */
    public static void updateInitData(final Context context, final GetConfigBean getConfigBean) {
        if (getConfigBean == null) {
            return;
        }
        Logger2.i("---InitAssistPlatform---updateInitData data : " + getConfigBean.toString());

        AppUrls.setDomains(getConfigBean.getDomains());
        AppUrls.setActivityProHosts(getConfigBean.getActivityProHosts());

        SdkState.getInstance().setTags(getConfigBean.getLanguages());
        SdkState.getInstance().setChannelCode(getConfigBean.getLanguageDefault());

        if (!TextUtils.isEmpty(getConfigBean.getUrlHelp())) {
            SdkState.getInstance().setClientId(getConfigBean.getUrlHelp());
        }

        // A kgLog of 1 turns debug logging on; no value turns it off here.
        if (getConfigBean.getKgLog() == 1) {
            Logger2.setDebug(true);
        }
        if (!TextUtils.isEmpty(getConfigBean.getUrlProtocol())) {
            SdkState.getInstance().setAppKey(getConfigBean.getUrlProtocol());
        }

        SdkState.getInstance().setAiHelpConfig(getConfigBean.getAiHelpConfig());

        SdkState.getInstance().setCodes(ConvertUtil.toCodes(getConfigBean.getLoginTypes()));
        SdkState.getInstance().setExtraCodes(ConvertUtil.toCodes(getConfigBean.getBindTypes()));

        // Auto relogin is on only when loginTypes contains 22: [1, 22] gives true, while [1, 2],
        // an empty list or null gives false.
        if (getConfigBean.getLoginTypes() != null && !getConfigBean.getLoginTypes().isEmpty()) {
            SdkState.getInstance().setAutoRelogin(getConfigBean.getLoginTypes().contains(22));
        } else {
            SdkState.getInstance().setAutoRelogin(false);
        }

        SdkState.getInstance().setPrivacyState(getConfigBean.getPrivacyType());

        // Privacy content and its multi-language map are set only when urlPrivacy is non-empty; an
        // empty multi-language map leaves the previous one in place.
        if (!TextUtils.isEmpty(getConfigBean.getUrlPrivacy())) {
            SdkState.getInstance().setAccountId(getConfigBean.getUrlPrivacy());

            SdkState.getInstance().setPrivacyContent(getConfigBean.getPrivacyContent());
            if (getConfigBean.getPrivacyContentMulLang() != null && !getConfigBean.getPrivacyContentMulLang().isEmpty()) {
                SdkState.getInstance().setPrivacyContents(getConfigBean.getPrivacyContentMulLang());
            }
        }

        if (getConfigBean.getPushContract() != null && !TextUtils.isEmpty(getConfigBean.getPushContract().getContent())) {
            SdkState.getInstance().setGameExtra(getConfigBean.getPushContract().getContent());
        }

        if (getConfigBean.getNetworkTimeout() != 0) {
            SdkState.getInstance().setTimeoutSec(getConfigBean.getNetworkTimeout());
        }

        if (!TextUtils.isEmpty(getConfigBean.getGoogleTranslateKey())) {
            SdkState.getInstance().setLastKey(getConfigBean.getGoogleTranslateKey());
        }
        SdkState.getInstance().setTranslationType(getConfigBean.getTranslationType());
        // These flags use == 1 except kgUnbind, which uses != 0, so a value of 2 gives false for
        // kgShareCode but true for kgUnbind.
        SdkState.getInstance().setAutoLogin(getConfigBean.getKgShareCode() == 1);
        SdkState.getInstance().setGuestBindPrompted(getConfigBean.getKgSh() == 1);
        SdkState.getInstance().setForceLogout(getConfigBean.getTwpKg() == 1);
        SdkState.getInstance().setQrCodeText(getConfigBean.getTwpUrl());
        SdkState.getInstance().setBindPromptEnabled(getConfigBean.getKgUnbind() != 0);
        SdkState.getInstance().setEventLogEnabled(getConfigBean.getKgQuickLogin() == 1);

        SdkState.getInstance().setStatus(getConfigBean.getGuestBindPromptType());
        SdkState.getInstance().setGuestBindPromptDays(getConfigBean.getGuestBindPromptDays());
        if (!TextUtils.isEmpty(getConfigBean.getClientPublicKey())) {
            SdkState.getInstance().setRegion(getConfigBean.getClientPublicKey());
        }
        if (!TextUtils.isEmpty(getConfigBean.getMaxUserRecoverDays())) {
            SdkState.getInstance().setLanguage(getConfigBean.getMaxUserRecoverDays());
        }

        if (getConfigBean.getReissuePayTypes() != null) {
            SdkState.getInstance().setAllowedTypes(getConfigBean.getReissuePayTypes());
        }
        SdkState.getInstance().setScreenOrientation(getConfigBean.getCustomerServiceType());
        SdkState.getInstance().setPromoCode(getConfigBean.getCustomerServiceUrl());
        SdkState.getInstance().setDefaultCountryCode(getConfigBean.getDefaultCountryCode());
        SdkState.getInstance().setPendingReceipt(getConfigBean.getPatchUrl());
    }

    public static void saveConfigBean(Context context, GetConfigBean getConfigBean) {
        ConfigCache.getInstance().saveInitConfig(context, getConfigBean);
    }

    public static void saveThirdAccountConfig(Context context, LoginInfo loginInfo) {
        ConfigCache.getInstance().saveThirdConfig(context, loginInfo);
    }

    /**
     * The caller gives the delay in milliseconds, since it is added to elapsedRealtime; no
     * listener is called.
     */
    public static void scheduleRoleLogin(Context context, long intervalTime) {
        setRoleLoginAlarm(context, intervalTime, null, null);
    }

    /**
     * Uses the config's roleLoginLogInterval instead of a caller delay; the listener is called
     * once the alarm decision is made, when both arguments are non-null.
     */
    public static void scheduleRoleLoginWithCallback(Context context, @NotNull GetConfigBean initConfigBean, @NotNull RoleLoginRequest.RoleLoginListener listener) {
        setRoleLoginAlarm(context, 0, initConfigBean, listener);
    }

    /**
     * The broadcast PendingIntent always uses request code 0 and the same intent, so every call
     * gets the same PendingIntent and AlarmManager replaces any earlier role-login alarm instead
     * of adding one. FLAG_IMMUTABLE is required for PendingIntents when targeting Android 12 and
     * later.
     */
    private static void setRoleLoginAlarm(Context context, long intervalTime, GetConfigBean initConfigBean, RoleLoginRequest.RoleLoginListener listener) {
        Intent intent = new Intent(context, RoleLoginRecordReceiver.class);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_IMMUTABLE
                | PendingIntent.FLAG_UPDATE_CURRENT);

        long now = SystemClock.elapsedRealtime();
        // A config overrides the intervalTime argument.
        if (initConfigBean != null) {
            intervalTime = initConfigBean.getRoleLoginLogInterval();
        }
        Random rand = new Random();
        // Adds a random delay of 0 to 299,999 ms. Example: now 1,000,000, interval 3,600,000 and
        // random 120,000 give recordTime 4,720,000 on the elapsed-realtime clock.
        int random = rand.nextInt(300 * 1000);
        long recordTime = now + intervalTime + random;
        // The logged date adds the same delay to wall-clock time, because recordTime is on the
        // boot-based clock and cannot be formatted as a date.
        Logger2.i("RoleLogin record：" +
                "\ncurrentTime :" + now +
                "\nintervalTime:" + intervalTime +
                "\nrandom:" + random +
                "\nintervalTime+random:" + (intervalTime + random) +
                "\nrecordTime  :" + recordTime +
                "\ndata Time   :" + TimeUtil.formatTime(System.currentTimeMillis() + intervalTime + random, "yyyy-MM-dd HH:mm:ss")
        );
        AlarmManager alarm = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Logger2.i("RoleLogin record：Build.VERSION.SDK_INT=" + Build.VERSION.SDK_INT);
        // next stays true unless exact alarms are not allowed; in that case the alarm is set only
        // from a granted permission result, or not at all.
        boolean next = true;
        // From Android 12 exact alarms need the user's permission
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            boolean canScheduleExactAlarms = alarm.canScheduleExactAlarms();
            Logger2.i("setRoleLoginAlarm：alarm.canScheduleExactAlarms()=" + canScheduleExactAlarms);
            if (!canScheduleExactAlarms) {
                // A stored rejection stops the prompt from being shown again; nothing in this
                // class clears it.
                boolean isReject = PreferenceUtil.getBoolean(context, "preference_permission_alarm_reject", false);
                if (!isReject) {
                    requestAlarmPermission(context, new PermissionRequester.ResultListener() {
                        @Override
                        public void onPermissionResult(final int result) {
                            Logger2.i("RoleLogin onPermissionResult=" + result);
                            // A result of 0 is treated as granted; any other value stores the
                            // rejection.
                            if (result == 0) {
                                alarm.setExactAndAllowWhileIdle(AlarmManager.ELAPSED_REALTIME_WAKEUP, recordTime, pendingIntent);
                            } else {
                                Logger2.d("---InitAssistPlatform---alarm permission reject: result=" + result);
                                PreferenceUtil.putBoolean(context, "preference_permission_alarm_reject", true);
                            }
                            // The listener is called whatever the permission result.
                            if (initConfigBean != null && listener != null) {
                                listener.onRoleLogin(initConfigBean);
                            }
                        }
                    });
                } else {
                    Logger2.i("---InitAssistPlatform---alarm permission has been rejected");
                    if (initConfigBean != null && listener != null) {
                        listener.onRoleLogin(initConfigBean);
                    }
                }
                next = false;
            }
        }
        if (next) {
            // Above M it uses setExactAndAllowWhileIdle so the alarm can fire in Doze; from KitKat
            // to M it uses setExact; older versions use set.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
                alarm.setExactAndAllowWhileIdle(AlarmManager.ELAPSED_REALTIME_WAKEUP, recordTime, pendingIntent);
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                alarm.setExact(AlarmManager.ELAPSED_REALTIME_WAKEUP, recordTime, pendingIntent);
            } else {
                alarm.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, recordTime, pendingIntent);
            }
            if (initConfigBean != null && listener != null) {
                listener.onRoleLogin(initConfigBean);
            }
        }
    }

    /**
     * The tips are passed in the order request, retry, denied, which differs from the order the
     * strings are read. The settings action opens the system screen where the user can allow exact
     * alarms for the app.
     */
    private static void requestAlarmPermission(Context context, PermissionRequester.ResultListener listener) {
        String schedule_alarm = ResourceUtils.getString(context, "global_lib_schedule_alarm_permission");
        String schedule_alarm_denied = ResourceUtils.getString(context, "global_lib_schedule_alarm_permission_denied");
        String schedule_alarm_retry = ResourceUtils.getString(context, "global_lib_schedule_alarm_permission_retry");

        String[] tips = {
                schedule_alarm,
                schedule_alarm_retry,
                schedule_alarm_denied
        };
        String typeName = ResourceUtils.getString(context, "global_lib_schedule_alarm");
        PermissionRequester.request(context, tips, typeName, Settings.ACTION_REQUEST_SCHEDULE_EXACT_ALARM, listener);
    }

    /**
     * initHonorPlatform runs first, then initGateway; each guards against repeat calls, one with
     * gcJointInitialized and one with the session flag.
     */
    public static void initPlatform(Activity activity) {
        initHonorPlatform(activity);
        initGateway(activity);
    }

    /**
     * Acts only when Constant.isHonor is true. compareAndSet lets exactly one caller through even
     * if two race. The SDK gets the Application, not the activity, and logs only when Logger2 is
     * in debug mode.
     */
    private static void initHonorPlatform(Activity activity) {
        if (Constant.isHonor(activity)) {
            Logger2.i("---InitAssistPlatform---platform is honor");
            if (gcJointInitialized.compareAndSet(false, true)) {
                Logger2.i("---InitAssistPlatform---init GCJoint");
                GCJointOperation gcJointOperation = GCJointOperation.Companion.builder()
                        .enableLog(Logger2.isDebug())
                        .retry(2, 1000L)
                        .build();
                gcJointOperation.init(activity.getApplication());
            }
        }
    }
}
