/*
 * Collects the model, manufacturer, OS release and Android ID into a JSONObject held by
 * DeviceInfo, whose toJson returns the JSON text on each call.
 */
package com.wellevia.global.core.init;

import android.app.Activity;
import android.os.Build;
import android.provider.Settings;

import org.json.JSONException;
import org.json.JSONObject;

public class ActivityResultRouter {
    /** The device a payment is made on, as the backend's order calls take it. */
    public static class DeviceInfo {
        private final JSONObject json = new JSONObject();

        public String toJson() {
            return json.toString();
        }
    }

    public static DeviceInfo getDeviceInfo(Activity activity) {
        DeviceInfo info = new DeviceInfo();
        try {
            // On Android's JSONObject, putting a null value removes the key, so a device without
            // an Android ID yields JSON without androidId.
            info.json.put("model", Build.MODEL)
                    .put("manufacturer", Build.MANUFACTURER)
                    .put("osVersion", Build.VERSION.RELEASE)
                    .put("androidId", Settings.Secure.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID));
        } catch (JSONException e) {
            // Rethrows the checked JSONException as an unchecked one, so getDeviceInfo declares no
            // checked exception.
            throw new IllegalStateException(e);
        }
        return info;
    }
}
