/*
 * Stores a small JSON record (url, disable flag, expiry time) per game role and URL in a
 * preference store, and relays one pending listener outcome. saveCache serialises an
 * ActivityDisableInfo and writes it under a key from generateCacheKey. isCacheDisabled rebuilds
 * that key from a URL, parses the stored JSON and compares its expireTime with the clock. Both
 * sides hash the current role id together with the normalised URL, so a record is found only while
 * the same role is active and the URL normalises to the same text. One shared instance is reached
 * through getInstance.
 */
package com.wellevia.global.core.web.support;

import android.content.Context;
import android.text.TextUtils;

import com.wellevia.global.base.log.Logger2;
import com.wellevia.global.core.web.ActivitySDK;
import com.wellevia.global.core.web.models.ActivityDisableInfo;
import com.wellevia.global.core.web.models.GameUserInfoHolder;
import com.wellevia.global.core.web.utils.HashUtils;
import com.wellevia.global.core.web.utils.PreferenceStore;
import com.wellevia.global.core.web.utils.WebUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ActivityCacheManager {
    private ActivitySDK.OnShowActivityListByTypeListener listener;

    /**
     * Returns false only when context is non-null, the URL has kgDisable=1, a record exists for
     * it, and its expireTime is still ahead of now. Every other path returns true, including a
     * non-numeric expiry. For example, kgDisable=1 with a stored expireTime 60 s in the future
     * gives false.
     */
    public boolean isCacheDisabled(Context context, String url) {
        try {
            Map<String, String> params = WebUtils.getUrlParams(url);
            if (context == null) {
                return true;
            }

            if (!params.containsKey("kgDisable")) {
                return true;
            }

            String state = params.get("kgDisable");
            if (TextUtils.isEmpty(state) || !"1".equals(state)) {
                return true;
            }

            String cache = readCache(context, url);
            if (TextUtils.isEmpty(cache)) {
                return true;
            }

            Map<String, Object> cacheResult = parseCacheJson(cache);
            // A record without expireTime maps to null, String.valueOf turns that into "null", and
            // parseLong throws; the catch below then leads to true.
            long expireTime =
                    Long.parseLong(String.valueOf(cacheResult.get("expireTime")));
            if (expireTime > System.currentTimeMillis()) {
                Logger2.error("wp_log_consoletakePicManager is work");
                return false;
            }
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        return true;
    }

    /**
     * A null context or info writes nothing. Saving the same URL under the same role writes to the
     * same hashed key.
     */
    public void saveCache(Context context, ActivityDisableInfo info) {
        if (context == null) {
            return;
        }

        if (info == null) {
            return;
        }

        String result = toJson(info);
        String key = generateCacheKey(context, info.getUrl());
        Logger2.info("wp_log_consolecache key->" + key + "  result->" + result);

        PreferenceStore.getInstance(context).put(key,
                result);
    }

    public void setListener(ActivitySDK.OnShowActivityListByTypeListener listener) {
        this.listener = listener;
    }

    /**
     * The listener is cleared after one callback, so each setListener registration gets at most
     * one of notifySuccess or notifyFail.
     */
    public void notifySuccess() {
        if (listener != null) {
            listener.onSuccess();
            listener = null;
        }
    }

    public void notifyFail(int code, String msg) {
        if (listener != null) {
            listener.onFail(code, msg);
            listener = null;
        }
    }

    /**
     * Returns "" for an empty URL or a null context, without touching the store.
     */
    private String readCache(Context context, String url) {
        if (!TextUtils.isEmpty(url) && context != null) {
            String key = generateCacheKey(context, url);
            String result =
                    PreferenceStore.getInstance(context).get(key);
            Logger2.info("wp_log_consoleTakePicManager key->" + key + " result->" + result);
            return result;
        }
        return "";
    }

    /**
     * The URL is percent-decoded as UTF-8 before storing. If a put throws, the JSON keeps only the
     * fields set before it.
     */
    private String toJson(ActivityDisableInfo info) {
        JSONObject object = new JSONObject();
        try {
            object.put("url", URLDecoder.decode(info.getUrl(), "UTF-8"));
            object.put("disable", info.getDisable());
            object.put("expireTime", info.getExpireTime());
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        return object.toString();
    }

    /**
     * Keys missing from the JSON map to null, and unparseable text gives an empty map, so callers
     * see null values rather than an exception.
     */
    private Map<String, Object> parseCacheJson(String cache) {
        Map<String, Object> map = new HashMap<>();
        if (!TextUtils.isEmpty(cache)) {
            try {
                JSONObject object = new JSONObject(cache);
                map.put("url", object.opt("url"));
                map.put("expireTime", object.opt("expireTime"));
                map.put("disable", object.opt("disable"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return map;
    }

    private String getRoleId(Context context) {
        if (context != null) {
            JSONObject gameUserInfo =
                    GameUserInfoHolder.getInstance().getGameUserInfo(context);
            if (gameUserInfo != null) {
                return gameUserInfo.optString("roleId");
            }
        }

        return "";
    }

    /**
     * The key is the MD5 of "roleId_normalisedUrl". With no role id the text starts with "_". For
     * example, role "42" with URL u hashes "42_" + normalizeUrl(u).
     */
    private String generateCacheKey(Context context, String url) {
        StringBuilder sb = new StringBuilder();

        String roleId = getRoleId(context);
        if (!TextUtils.isEmpty(roleId)) {
            Logger2.info("wp_log_consolegenerateCacheKey roleId:" + roleId);
            sb.append(roleId);
        }

        sb.append("_");

        if (!TextUtils.isEmpty(url)) {
            Logger2.info("wp_log_consolegenerateCacheKey url:" + url);
            sb.append(WebUtils.normalizeUrl(url));
        }

        return HashUtils.md5(sb.toString());
    }

    public static ActivityCacheManager getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * The holder class is initialised on the first getInstance call, which creates the single
     * instance lazily and only once.
     */
    private static class SingletonHolder {
        private static ActivityCacheManager INSTANCE = new ActivityCacheManager();
    }
}
