/*
 * Sends one HTTP request to an activity service and passes the raw response, or an error text, to
 * an OnActivityDataListener. sendRequest first checks connectivity, then adds fixed fields and,
 * optionally, a signature made with the client secret. For GET these fields go into the query
 * string; for POST they go as request parameters. A JSON X-Client-Data header built from device
 * data and the current game user is attached in both cases. FairyHttpEngine.execute performs the
 * call, and its outcome reaches the callback as (true, body) or (false, throwable text).
 */
package com.wellevia.global.core.web.support;

import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

import com.wellevia.framework.base.device.DeviceUtils;
import com.wellevia.global.base.log.Logger2;
import com.wellevia.global.core.web.ActivitySDK;
import com.wellevia.global.core.web.models.ClientDataBuilder;
import com.wellevia.global.core.web.models.GameUserInfoHolder;
import com.wellevia.global.core.web.net.FairyHttpEngine;
import com.wellevia.global.core.web.net.HttpCallback;
import com.wellevia.global.core.web.utils.HashUtils;
import com.wellevia.global.core.web.utils.WebUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class RequestSender {
    private RequestSender() {
    }

    public static RequestSender getInstance() {
        return SingletonHolder.INSTANCE;
    }

    private static class SingletonHolder {
        public static final RequestSender INSTANCE = new RequestSender();
    }

    public void sendRequest(Context context, final String url, String gameId, String clientSecret, HashMap<String, String> header, boolean isSign, boolean isGet, String from, String channel, final ActivitySDK.OnActivityDataListener callback) {
        // With no network, no request is made: a toast is shown and the callback gets false with
        // the -3 error JSON from ErrorMessages.
        if (!WebUtils.isNetworkAvailable(context)) {
            Toast.makeText(context, ErrorMessages.getInstance().getError(-3), Toast.LENGTH_SHORT).show();
            if (callback != null) {
                callback.onActivityData(false, ErrorMessages.getInstance().getError(-3));
            }
            return;
        }

        String newUrl = url;

        Logger2.info("wp_log_consolesendRequest url=" + newUrl);

        // A non-null map from the caller is changed in place: ostype, sdkVersion and, when
        // signing, t are added to it.
        if (header == null) {
            header = new HashMap<>();
        }
        header.put("ostype", "android");
        header.put("sdkVersion", "2.42.0");
        String sign = "";
        // A signature is made only when isSign is set and the secret is non-empty. t is added
        // before signing so the timestamp is part of the signed fields; without a secret neither t
        // nor sign is added.
        if (isSign) {
            if (!TextUtils.isEmpty(clientSecret)) {
                header.put("t", String.valueOf(System.currentTimeMillis()));
                sign = HashUtils.sign(header, clientSecret);
                Logger2.info("sendRequest sendRequest sign=" + sign);
            }
        }
        if (isGet) {
            StringBuilder params = new StringBuilder();
            params.append("?");
            // Entries follow HashMap iteration order, each followed by "&". For example, the query
            // can look like "?ostype=android&sdkVersion=2.42.0&sign=…".
            for (Map.Entry<String, String> entry : header.entrySet()) {
                params.append(entry.getKey()).append("=").append(entry.getValue()).append("&");
            }
            if (!TextUtils.isEmpty(sign)) {
                params.append("sign=").append(sign);
            }
            newUrl = url + params.toString();
            Logger2.info("sendRequest isGet url=" + newUrl);
        }
        FairyHttpEngine.HttpMethod method = isGet ? FairyHttpEngine.HttpMethod.GET : FairyHttpEngine.HttpMethod.POST;

        FairyHttpEngine httpEngine = new FairyHttpEngine(newUrl, method);
        // 1.设置请求属性
        if (!isGet) {
            for (Map.Entry<String, String> entry : header.entrySet()) {
                httpEngine.addParam(entry.getKey(), entry.getValue());
            }
            if (!TextUtils.isEmpty(sign)) {
                httpEngine.addParam("sign", sign);
            }
        }

        String headerData = buildHeaderData(context, from, channel, gameId);
        Logger2.info("wp_log_consolesendRequest headerData length=" + (headerData != null ? headerData.length() : 0));
        httpEngine.addHeader("X-Client-Data", headerData);
        // Final copy of the built URL so the anonymous callback can log it on failure.
        final String requestUrl = newUrl;
        // 3.设置请求回调
        httpEngine.execute(new HttpCallback<String>() {
            @Override
            public void onSuccess(String s) {
                if (callback != null) {
                    callback.onActivityData(true, s);
                }
            }

            @Override
            public void onFailure(Throwable e) {
                Logger2.error("wp_log_consoleurl=" + requestUrl);
                Logger2.error("wp_log_consolethrowable=" + e.toString());
                if (callback != null) {
                    callback.onActivityData(false, e.toString());
                }
            }
        });

    }

    /**
     * Starts from ClientDataBuilder's JSON for the application context and adds appId. It copies
     * roleId, uid, serviceId and token only when the game user info has them. deviceid is added
     * only when user info exists at all. If a put throws JSONException, the fields added so far
     * are still returned.
     */
    private String buildHeaderData(Context context, String from, String channel, String gameId) {
        JSONObject headerData = ClientDataBuilder.getInstance().build(context.getApplicationContext(), from, channel);

        try {
            headerData.put("appId", gameId);
            JSONObject gameUserInfo = GameUserInfoHolder.getInstance().getGameUserInfo(context);
            if (gameUserInfo != null) {
                Logger2.info("getHeaderData gameUserInfo keys=" + gameUserInfo.names());
                if (gameUserInfo.has("roleId")) {
                    headerData.put("roleId", gameUserInfo.get("roleId"));
                }
                if (gameUserInfo.has("uid")) {
                    headerData.put("uid", gameUserInfo.get("uid"));
                }
                if (gameUserInfo.has("serviceId")) {
                    headerData.put("serviceId", gameUserInfo.get("serviceId"));
                }
                // When getDeviceId returns null, org.json's put with a null value removes the key,
                // so deviceid is then absent.
                headerData.put("deviceid", getDeviceId(context));
                if (gameUserInfo.has("token")) {
                    headerData.put("token", gameUserInfo.get("token"));
                }
            }

            return headerData.toString();
        } catch (JSONException e) {
            Logger2.error(e.toString());
        }

        return headerData != null ? headerData.toString() : null;
    }

    /**
     * Catches Exception and any Error, including NoClassDefFoundError when DeviceUtils is not
     * available at runtime, and returns null in those cases.
     */
    private String getDeviceId(Context context) {
        String deviceId = null;
        try {
            deviceId = DeviceUtils.getDeviceUUID(context);
        } catch (Exception e) {
            e.printStackTrace();
        } catch (NoClassDefFoundError noClassDefFoundError) {
            noClassDefFoundError.printStackTrace();
        } catch (Error error) {
            error.printStackTrace();
        }
        return deviceId;
    }
}
