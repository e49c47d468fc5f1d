// Stand-in for the device-id SDK that OpenIdSDK reaches through reflection, which can't be had here: it gives
// the device a stable id made from its ANDROID_ID, once initialised.
package com.elvano.openid.base;

import android.content.Context;
import android.provider.Settings;

import java.util.UUID;

public class ElvanoSDK {
    private static String id = "";

    public static String initYZID(Context context, boolean setter, boolean init) {
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        id = UUID.nameUUIDFromBytes(("elvano:" + androidId).getBytes()).toString();
        return id;
    }

    public static String getElvanoId(Context context, boolean setter, boolean init) {
        return id;
    }
}
