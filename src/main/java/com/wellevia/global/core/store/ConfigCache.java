/*
 * Persists SDK caches as files under the app's storage directories and reads them back, handing
 * serialization to AsyncCallbacks.write and AsyncCallbacks.read. IP location lives in the files
 * dir; init config, third-party login config and logged events live in the cache dir; country code
 * and announcements live in the external cache dir. The init and third-party configs are named per
 * account by appending the current account id, so a save and its matching load must run under the
 * same account. loadAllConfigAsync reads both account files on an io thread and reports either one
 * combined bean or an error on the main thread.
 */
package com.wellevia.global.core.store;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.reflect.TypeToken;
import com.wellevia.global.base.common.info.AccountManager;
import com.wellevia.global.base.log.Logger2;
import com.wellevia.global.core.bean.AllConfigBean;
import com.wellevia.global.core.bean.AnnounceList;
import com.wellevia.global.core.bean.CountryCodeBean;
import com.wellevia.global.core.bean.GetConfigBean;
import com.wellevia.global.core.utils.AsyncCallbacks;
import com.wellevia.global.login.LoginInfo;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.annotations.NonNull;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Holds no state of its own: every method resolves its file from the Context it is given, so one
 * instance serves all callers.
 */
public class ConfigCache {

    // 配置缓存类
    private ConfigCache() {
    }

    // 静态内部类实现单例模式
    private static class InstanceHolder {
        // 单例实例
        private static ConfigCache INSTANCE = new ConfigCache();
    }

    // 获取单例实例
    public static ConfigCache getInstance() {
        // 获取单例实例
        return InstanceHolder.INSTANCE;
    }

    // 保存IP位置信息
    public void saveIpLocation(Context context, Map<String, String> map) {
            // Stored under getFilesDir, which the system does not clear on low storage the way it
            // can clear the cache dir used for the config files.
            AsyncCallbacks.write(filesFile(context, "WelleVia_IpLocationData"), map);
    }

    // 加载IP位置信息
    public void loadIpLocation(Context context, AsyncCallbacks.ResultCallback<HashMap<String, String>> callback) {
        // The anonymous TypeToken subclass keeps the HashMap<String, String> type arguments at
        // runtime, which Gson needs to rebuild the map; a plain class literal would lose them.
        AsyncCallbacks.read(filesFile(context, "WelleVia_IpLocationData"),
                new TypeToken<HashMap<String, String>>() {
                }.getType(),
                callback);
    }

    // 保存初始化配置信息
    public void saveInitConfig(Context context, GetConfigBean getConfigBean) {
        String uid = AccountManager.getInstance().getAccountId();
        // Account-scoped name: account id 123 gives SDKInitCache_2.42.0-123, while a null or empty
        // id uses the unsuffixed file shared whenever no account id is set.
        String fileName = "SDKInitCache_2.42.0";
        if (!TextUtils.isEmpty(uid)) {
            fileName += ("-" + uid);
            Logger2.log("setInitConfigAsy = " + fileName);
        }
        AsyncCallbacks.write(cacheFile(context, fileName), getConfigBean);
    }

    // 加载初始化配置信息
    public void loadInitConfigAsync(Context context, AsyncCallbacks.ResultCallback<GetConfigBean> callback) {
        // Builds the same name as saveInitConfig, so this reads the file for the account id
        // current now, not necessarily the one that was current at save time.
        String uid = AccountManager.getInstance().getAccountId();
        String fileName = "SDKInitCache_2.42.0";
        if (!TextUtils.isEmpty(uid)) {
            fileName += ("-" + uid);
            Logger2.log("getInitConfigAsy = " + fileName);
        }
        AsyncCallbacks.read(cacheFile(context, fileName), GetConfigBean.class, callback);
    }

    // 保存第三方登录配置信息
    public void saveThirdConfig(Context context, LoginInfo loginInfo) {
        String uid = AccountManager.getInstance().getAccountId();
        // Same naming rule as the init cache with its own prefix, so both files for one account
        // share the same suffix.
        String fileName = "ThirdAccountCache_2.42.0";
        if (!TextUtils.isEmpty(uid)) {
            fileName += ("-" + uid);
            Logger2.log("setThirdConfigAsy = " + fileName);
        }
        AsyncCallbacks.write(cacheFile(context, fileName), loginInfo);
    }

    // 加载第三方登录配置信息
    public void loadThirdConfigAsync(Context context, AsyncCallbacks.ResultCallback<LoginInfo> callback) {
        String uid = AccountManager.getInstance().getAccountId();
        String fileName = "ThirdAccountCache_2.42.0";
        if (!TextUtils.isEmpty(uid)) {
            fileName += ("-" + uid);
            Logger2.log("getThirdConfigAsy = " + fileName);
        }
        AsyncCallbacks.read(cacheFile(context, fileName), LoginInfo.class, callback);
    }


    // 加载所有配置信息
    public void loadAllConfigAsync(Context context, AsyncCallbacks.ResultCallback<AllConfigBean> callback) {
        // Observable.create forwards anything thrown by emitAllConfig to onError, so read
        // exceptions reach callback.onFail as well as the two missing-file cases.
        Observable.<AllConfigBean>create((emitter) -> {
                    emitAllConfig(context, emitter);
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<AllConfigBean>() {

                    @Override
                    public void onSubscribe(@NonNull Disposable d) {
                    }

                    @Override
                    public void onNext(@NonNull AllConfigBean allConfigBean) {
                        deliver(allConfigBean);
                    }

                    public void deliver(AllConfigBean allConfigBean) {
                        // A null callback is allowed; the result is then dropped.
                        if (callback != null) {
                            callback.onSuccess(allConfigBean);
                        }
                    }

                    @Override
                    public void onError(@NonNull Throwable e) {
                        if (callback != null) {
                            callback.onFail(e);
                        }
                    }

                    @Override
                    public void onComplete() {
                    }
                });
    }

    // 加载所有配置信息
    private void emitAllConfig(Context context, ObservableEmitter<AllConfigBean> emitter) throws Exception {
        // Both files are read synchronously on the io thread before either is checked, and a
        // missing init config is reported first even if the third-party file is also missing.
        GetConfigBean initConfig = loadInitConfig(context);
        LoginInfo thirdConfig = loadThirdConfig(context);
        if (initConfig == null) {
            emitter.onError(new IOException("initConfig cache file is no exits!"));
        } else if (thirdConfig == null) {
            emitter.onError(new IOException("thirdConfig cache file is no exits!"));
        } else {
            // onComplete follows the single onNext so the stream ends after one combined result;
            // the observer's onComplete does nothing.
            emitter.onNext(new AllConfigBean(initConfig, thirdConfig));
            emitter.onComplete();
        }
    }

    // 加载初始化配置信息
    public GetConfigBean loadInitConfig(Context context) {
        String uid = AccountManager.getInstance().getAccountId();
        String fileName = "SDKInitCache_2.42.0";
        if (!TextUtils.isEmpty(uid)) {
            fileName += ("-" + uid);
            Logger2.log("getInitConfigSyn = " + fileName);
        }
        return AsyncCallbacks.read(cacheFile(context, fileName), GetConfigBean.class);
    }

    // 加载第三方登录配置信息
    public LoginInfo loadThirdConfig(Context context) {
        String uid = AccountManager.getInstance().getAccountId();
        String fileName = "ThirdAccountCache_2.42.0";
        if (!TextUtils.isEmpty(uid)) {
            fileName += ("-" + uid);
            Logger2.log("getThirdConfigSyn = " + fileName);
        }
        return AsyncCallbacks.read(cacheFile(context, fileName), LoginInfo.class);
    }

    // 保存国家代码
    public void saveCountryCode(Context context, CountryCodeBean countryCodeBean) {
        // Lives in getExternalCacheDir, the app-specific cache on shared storage, and is not
        // scoped by account.
        AsyncCallbacks.write(externalCacheFile(context, "WelleVia_CountryCodeCache"), countryCodeBean);
    }

    // 加载国家代码
    public void loadCountryCode(Context context, AsyncCallbacks.ResultCallback<CountryCodeBean> callback) {
        AsyncCallbacks.read(externalCacheFile(context, "WelleVia_CountryCodeCache"), CountryCodeBean.class, callback);
    }

    // 保存日志事件
    public void saveLoggedEvents(Context context, List<String> loggedEventList) {
        // One file for all accounts in the internal cache dir, with no account suffix.
        AsyncCallbacks.write(cacheFile(context, "WelleVia_LoggedEvents"), loggedEventList);
    }

    // 加载日志事件
    public void loadLoggedEvents(Context context, AsyncCallbacks.ResultCallback<List<String>> callback) {
        AsyncCallbacks.read(cacheFile(context, "WelleVia_LoggedEvents"), new TypeToken<List<String>>() {
        }.getType(), callback);
    }

    // 保存公告信息
    public void saveAnnounce(Context context, int type, AnnounceList announceList) {
        // Type 1 selects the before file and any other value, including 0 or a negative number,
        // selects the after file; loadAnnounce uses the same split.
        if (type == 1) {
            AsyncCallbacks.write(externalCacheFile(context, "AnnounceCache_before"), announceList);
        } else {
            AsyncCallbacks.write(externalCacheFile(context, "AnnounceCache_after"), announceList);
        }
    }

    // 加载公告信息
    public void loadAnnounce(Context context, int type, AsyncCallbacks.ResultCallback<AnnounceList> callback) {
        AsyncCallbacks.read(type == 1 ? externalCacheFile(context, "AnnounceCache_before") :
                        externalCacheFile(context, "AnnounceCache_after"),
                AnnounceList.class, callback);
    }

    // 获取缓存文件
    private File cacheFile(Context context, String fileName) {
        // The system can clear the cache dir when storage runs low, so a file saved here may be
        // gone at load time, which emitAllConfig reports as an error.
        return new File(context.getCacheDir(), fileName);
    }

    // 获取文件
    private File filesFile(Context context, String fileName) {
        return new File(context.getFilesDir(), fileName);
    }

    // 获取外部缓存文件
    private File externalCacheFile(Context context, String fileName) {
        return new File(context.getExternalCacheDir(), fileName);
    }
}
