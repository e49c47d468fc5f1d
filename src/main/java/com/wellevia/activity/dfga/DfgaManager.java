/*
 * Builds flat string-to-string event maps and sends each through uploadEvent, which passes it to
 * the delegate chosen in init and then logs the event key and every pair. The events cover web
 * pages opening, showing, finishing and failing; entering and leaving voice rooms; microphone and
 * speaker switches; voice uploads and downloads; and custom events. Until init runs, delegate is
 * null, so initAppInfo and uploadEvent return at once and every report is silently dropped. Each
 * report method adds the same fixed sdkVersion entry, and callers reach the shared object through
 * getInstance.
 */
package com.wellevia.activity.dfga;

import android.content.Context;

import com.wellevia.activity.models.GameUserInfo;
import com.wellevia.activity.models.GameUserInfoHolder;
import com.wellevia.activity.utils.Logger;

import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONObject;

public class DfgaManager implements IDfgaInterface {

    /**
     * Being volatile, a thread that reads a non-null instance outside the lock also sees the fully
     * constructed object.
     */
    private static volatile DfgaManager instance;
    /**
     * Set only by init; while it is null, initAppInfo and uploadEvent do nothing.
     */
    private IDfgaInterface delegate;

    private DfgaManager() {
    }

    public static DfgaManager getInstance() {
        // The outer check skips the lock once the instance exists; the inner check stops two
        // threads that both saw null from each creating an instance.
        if (instance == null) {
            synchronized (DfgaManager.class) {
                if (instance == null) {
                    instance = new DfgaManager();
                }
            }
        }
        return instance;
    }

    public void reportOpenWebUrlStart(Context context, String url, String openType) {
        HashMap<String, String> hashMap = new HashMap<>();
        // The context must be non-null; uid, roleid and serverid come from this user info, and
        // serverid is read through getServiceId.
        GameUserInfo userInfo = GameUserInfoHolder.getInstance().getGameUserInfoBean(context.getApplicationContext());
        hashMap.put("url", url);
        hashMap.put("type", openType);
        hashMap.put("uid", userInfo.getUid());
        hashMap.put("roleid", userInfo.getRoleId());
        hashMap.put("serverid", userInfo.getServiceId());
        hashMap.put("sdkVersion", "1.32.4");
        uploadEvent("startOpenWebUrlASDK", hashMap);
    }

    /**
     * The full device snapshot: each int becomes its decimal text, so speakerVolume 80 is sent as
     * "80". reportOpenMicrophone, reportOpenSpeaker and reportCloseSpeaker send the same key set
     * and differ only in the event key.
     */
    public void reportCloseMicrophone(String roomId, int hasSpeaker, int hasMicrophone,
                                      int speakerStatus, int microphoneStatus, int speakerVolume, int microphoneVolume, int errorCode, String gmeSdkVersion) {
        HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put("roomId", roomId);
        hashMap.put("hasSpeaker", String.valueOf(hasSpeaker));
        hashMap.put("hasMicrophone", String.valueOf(hasMicrophone));
        hashMap.put("speakerStatus", String.valueOf(speakerStatus));
        hashMap.put("microphoneStatus", String.valueOf(microphoneStatus));
        hashMap.put("speakerVolume", String.valueOf(speakerVolume));
        hashMap.put("microphoneVolume", String.valueOf(microphoneVolume));
        hashMap.put("errorCode", String.valueOf(errorCode));
        hashMap.put("GMEsdkVision", gmeSdkVersion);
        hashMap.put("sdkVersion", "1.32.4");
        uploadEvent("CloseMicrophone", hashMap);
    }

    /**
     * Sends a shorter key set with no status or volume fields; reportQuitVoiceRoom uses the same
     * keys.
     */
    public void reportEnterVoiceRoom(String roomId, int hasSpeaker, int hasMicrophone,
                                     int errorCode, String gmeSdkVersion) {
        HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put("roomId", roomId);
        hashMap.put("hasSpeaker", String.valueOf(hasSpeaker));
        hashMap.put("hasMicrophone", String.valueOf(hasMicrophone));
        hashMap.put("errorCode", String.valueOf(errorCode));
        hashMap.put("GMEsdkVision", gmeSdkVersion);
        hashMap.put("sdkVersion", "1.32.4");
        uploadEvent("EnterVoiceRoom", hashMap);
    }

    public void reportActWebShow(String url, String openType) {
        HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put("url", url);
        hashMap.put("type", openType);
        hashMap.put("sdkVersion", "1.32.4");
        uploadEvent("actWebShowUrlASDK", hashMap);
    }

    public void reportOpenWebUrlError(String url, String openType, String errorMessage) {
        HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put("url", url);
        hashMap.put("type", openType);
        hashMap.put("error", errorMessage);
        hashMap.put("sdkVersion", "1.32.4");
        uploadEvent("errorOpenWebUrlASDK", hashMap);
    }

    /**
     * reportUploadVoice sends the same keys; voiceUrl goes out under the key voiceURL.
     */
    public void reportDownloadVoice(String openId, String voiceFix, String voiceUrl, int voiceTime,
                                    int errorCode, String gmeSdkVersion) {
        HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put("openId", openId);
        hashMap.put("voiceFix", voiceFix);
        hashMap.put("voiceURL", voiceUrl);
        hashMap.put("voiceTime", String.valueOf(voiceTime));
        hashMap.put("errorCode", String.valueOf(errorCode));
        hashMap.put("GMEsdkVision", gmeSdkVersion);
        hashMap.put("sdkVersion", "1.32.4");
        uploadEvent("DownloadGMEVoice", hashMap);
    }

    /**
     * Flattens one level of JSON into the map. Nested objects become their JSON text and every
     * other value goes through optString, so {"a":1,"b":{"c":2}} gives a="1", b="{\"c\":2}" plus
     * sdkVersion. The sdkVersion key is written into the caller's own reportData before the loop,
     * which changes that object and makes the key part of the iteration.
     */
    public void reportCustomEvent(String eventKey, JSONObject reportData) {
        HashMap<String, String> hashMap = new HashMap<>();
        try {
            reportData.put("sdkVersion", "1.32.4");
            Iterator<String> iterator = reportData.keys();
            while (iterator.hasNext()) {
                String key = iterator.next();
                Object value = reportData.opt(key);
                if (value instanceof JSONObject) {
                    JSONObject object = reportData.optJSONObject(key);
                    hashMap.put(key, object.toString());
                } else {
                    String stringValue = reportData.optString(key);
                    hashMap.put(key, stringValue);
                }
            }
        } catch (Exception e) {
            // If anything throws partway through, the pairs copied so far stay in the map, and the
            // event is still uploaded below with that partial map.
            Logger.d("dfga customReportASDK e = " + e.getMessage());
        }
        uploadEvent(eventKey, hashMap);
    }

    public void reportCloseSpeaker(String roomId, int hasSpeaker, int hasMicrophone, int speakerStatus,
                                   int microphoneStatus, int speakerVolume, int microphoneVolume, int errorCode, String gmeSdkVersion) {
        HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put("roomId", roomId);
        hashMap.put("hasSpeaker", String.valueOf(hasSpeaker));
        hashMap.put("hasMicrophone", String.valueOf(hasMicrophone));
        hashMap.put("speakerStatus", String.valueOf(speakerStatus));
        hashMap.put("microphoneStatus", String.valueOf(microphoneStatus));
        hashMap.put("speakerVolume", String.valueOf(speakerVolume));
        hashMap.put("microphoneVolume", String.valueOf(microphoneVolume));
        hashMap.put("errorCode", String.valueOf(errorCode));
        hashMap.put("GMEsdkVision", gmeSdkVersion);
        hashMap.put("sdkVersion", "1.32.4");
        uploadEvent("CloseSpeaker", hashMap);
    }

    public void reportQuitVoiceRoom(String roomId, int hasSpeaker, int hasMicrophone, int errorCode,
                                    String gmeSdkVersion) {
        HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put("roomId", roomId);
        hashMap.put("hasSpeaker", String.valueOf(hasSpeaker));
        hashMap.put("hasMicrophone", String.valueOf(hasMicrophone));
        hashMap.put("errorCode", String.valueOf(errorCode));
        hashMap.put("GMEsdkVision", gmeSdkVersion);
        hashMap.put("sdkVersion", "1.32.4");
        uploadEvent("QuitVoiceRoom", hashMap);
    }

    public void reportFinishOpenWebUrl(String url, String openType) {
        HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put("url", url);
        hashMap.put("type", openType);
        hashMap.put("sdkVersion", "1.32.4");
        uploadEvent("finishOpenWebUrlASDK", hashMap);
    }

    public void reportUploadVoice(String openId, String voiceFix, String voiceUrl, int voiceTime,
                                  int errorCode, String gmeSdkVersion) {
        HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put("openId", openId);
        hashMap.put("voiceFix", voiceFix);
        hashMap.put("voiceURL", voiceUrl);
        hashMap.put("voiceTime", String.valueOf(voiceTime));
        hashMap.put("errorCode", String.valueOf(errorCode));
        hashMap.put("GMEsdkVision", gmeSdkVersion);
        hashMap.put("sdkVersion", "1.32.4");
        uploadEvent("UploadGMEVoice", hashMap);
    }

    /**
     * The value key is added only for a non-null reportValue, so a null reportValue uploads just
     * event and sdkVersion.
     */
    public void reportCustomizeWebUrl(String eventName, JSONObject reportValue) {
        HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put("event", eventName);
        hashMap.put("sdkVersion", "1.32.4");
        if (reportValue != null) {
            hashMap.put("value", reportValue.toString());
        }
        uploadEvent("customizeWebUrlASDK", hashMap);
    }

    public void reportOpenMicrophone(String roomId, int hasSpeaker, int hasMicrophone,
                                     int speakerStatus, int microphoneStatus, int speakerVolume, int microphoneVolume, int errorCode, String gmeSdkVersion) {
        HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put("roomId", roomId);
        hashMap.put("hasSpeaker", String.valueOf(hasSpeaker));
        hashMap.put("hasMicrophone", String.valueOf(hasMicrophone));
        hashMap.put("speakerStatus", String.valueOf(speakerStatus));
        hashMap.put("microphoneStatus", String.valueOf(microphoneStatus));
        hashMap.put("speakerVolume", String.valueOf(speakerVolume));
        hashMap.put("microphoneVolume", String.valueOf(microphoneVolume));
        hashMap.put("errorCode", String.valueOf(errorCode));
        hashMap.put("GMEsdkVision", gmeSdkVersion);
        hashMap.put("sdkVersion", "1.32.4");
        uploadEvent("OpenMicrophone", hashMap);
    }

    public void reportOpenSpeaker(String roomId, int hasSpeaker, int hasMicrophone,
                                  int speakerStatus, int microphoneStatus, int speakerVolume, int microphoneVolume, int errorCode, String gmeSdkVersion) {
        HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put("roomId", roomId);
        hashMap.put("hasSpeaker", String.valueOf(hasSpeaker));
        hashMap.put("hasMicrophone", String.valueOf(hasMicrophone));
        hashMap.put("speakerStatus", String.valueOf(speakerStatus));
        hashMap.put("microphoneStatus", String.valueOf(microphoneStatus));
        hashMap.put("speakerVolume", String.valueOf(speakerVolume));
        hashMap.put("microphoneVolume", String.valueOf(microphoneVolume));
        hashMap.put("errorCode", String.valueOf(errorCode));
        hashMap.put("GMEsdkVision", gmeSdkVersion);
        hashMap.put("sdkVersion", "1.32.4");
        uploadEvent("OpenSpeaker", hashMap);
    }

    /**
     * Passing null installs the reflection-based delegate; calling init again replaces the
     * delegate in use.
     */
    public void init(IDfgaInterface delegate) {
        this.delegate = (delegate != null) ? delegate : new ReflectiveDfgaDelegate();
    }

    @Override
    public void initAppInfo(Context context, String taskVersion) {
        if (delegate == null) {
            return;
        }
        delegate.initAppInfo(context, taskVersion);
        Logger.i("dfga taskVersion = " + taskVersion);
    }

    @Override
    public void uploadEvent(String eventKey, HashMap hashMap) {
        if (delegate == null) {
            return;
        }
        // The delegate receives the map before any logging, so the debug line and the verbose
        // key/value lines describe exactly what was handed over.
        delegate.uploadEvent(eventKey, hashMap);
        Logger.d("dfga eventKey = " + eventKey);
        for (Object key : hashMap.keySet()) {
            Logger.v("key = " + key.toString() + ", value = " + hashMap.get(key));
        }
    }
}
