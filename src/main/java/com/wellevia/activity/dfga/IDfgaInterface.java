/*
 * Declares the two calls an event sink takes: app info setup with a task version, and keyed event
 * upload.
 */
package com.wellevia.activity.dfga;

import android.content.Context;

import java.util.HashMap;

/**
 * Where DfgaManager sends its events.
 */
public interface IDfgaInterface {
    void initAppInfo(Context context, String taskVersion);

    void uploadEvent(String eventKey, HashMap hashMap);
}
