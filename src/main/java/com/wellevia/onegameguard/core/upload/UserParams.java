/*
 * Builds one shared map of user, app and device-check values, which CosUploader logs before
 * fetching storage settings. collectParams refills that same map on each call and returns it.
 * Every caller therefore holds the same object, and a later call overwrites values an earlier
 * caller still references.
 */
package com.wellevia.onegameguard.core.upload;

import android.content.Context;

import com.wellevia.onegameguard.InitConfig;
import com.wellevia.onegameguard.UserInfoConfig;
import com.wellevia.onegameguard.utils.AppContextHolder;
import com.wellevia.onegameguard.utils.CheatingChecker;
import com.wellevia.onegameguard.utils.ConfigStore;
import com.wellevia.onegameguard.utils.DeviceInfo;
import com.wellevia.onegameguard.utils.security.DeviceSecurity;

import java.util.HashMap;
import java.util.Map;

public class UserParams {
    /**
     * Created once in the constructor and reused. It is never cleared; each key is only
     * overwritten.
     */
    private HashMap<String, String> params = null;

    private UserParams() {
        params = new HashMap<>();
    }

    public synchronized static UserParams getInstance() {
        return InstanceHolder.instance;
    }

    private static class InstanceHolder {
        private static final UserParams instance = new UserParams();
    }

    /**
     * Reads the user and init settings from ConfigStore. The keys match reportUploadResult's event
     * minus fileurl, and each call resets t to the current time.
     */
    public Map<String, String> collectParams() {
        Context context = AppContextHolder.getContext();
        UserInfoConfig userInfoConfig = ConfigStore.getUserInfo(context);
        InitConfig initConfig = ConfigStore.getInitConfig(context);
        params.put("userid", userInfoConfig.getUserId());
        params.put("ndid", DeviceInfo.getNdid(context));
        params.put("roleid", userInfoConfig.getRoldId());
        params.put("signinfo", DeviceInfo.getSignInfo(context));
        params.put("emulator", String.valueOf(DeviceSecurity.isEmulator(context)));
        params.put("xposed", String.valueOf(DeviceInfo.isXposedInstalled()));
        params.put("os", "Android");
        params.put("t", String.valueOf(System.currentTimeMillis()));
        params.put("appid", String.valueOf(initConfig.getAppId()));
        params.put("hit_symbols", "TODO");
        params.put("serverid", userInfoConfig.getServerId());
        params.put("pn", DeviceInfo.getPackageName(context));
        params.put("debugged", String.valueOf(CheatingChecker.beDebuggedByOther()));
        params.put("islaunchfromassist", String.valueOf(CheatingChecker.isLaunchFromAssist()));
        return params;
    }
}
