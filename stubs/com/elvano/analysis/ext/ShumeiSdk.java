// Stand-in for a vendor's device-id SDK, which can't be had here: init gives the device a stable id made from
// its ANDROID_ID and the organisation, which later reads return; OpenIdSDK reaches it through reflection.
package com.elvano.analysis.ext;

import android.content.Context;
import android.provider.Settings;

import java.util.UUID;

public class ShumeiSdk {
    private static String id = "";

    public static String initShumei(Context context, String orgType) {
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        id = UUID.nameUUIDFromBytes(("shumei:" + orgType + ":" + androidId).getBytes()).toString();
        return id;
    }

    public static String getShumeiId(Context context, String orgType) {
        return id;
    }
}
