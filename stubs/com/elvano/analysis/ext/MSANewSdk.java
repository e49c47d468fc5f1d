// Stand-in for a vendor's OAID SDK, which can't be had here: it gives the device a stable id made from its
// ANDROID_ID, reached by OpenIdSDK through reflection.
package com.elvano.analysis.ext;

import android.content.Context;
import android.provider.Settings;

import java.util.UUID;

public class MSANewSdk {
    private static String oaid = "";

    public static void initMSA(Context context, Object listener) {
        oaid = getOaid(context, listener);
    }

    public static String getOaid(Context context, Object listener) {
        if (context == null) {
            return oaid;
        }
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return UUID.nameUUIDFromBytes(("oaid:" + androidId).getBytes()).toString();
    }
}
