/*
 * Turns each SDK event into an event key plus a string map and hands both to
 * DfgaManager.uploadEvent through the shared instance from getInstance. Every public method builds
 * a fresh HashMap, adds its fixed keys and calls record. record checks TrackSwitch.recordEnabled
 * on each call, so flipping the switch takes effect on the next event without rebuilding anything.
 */
package com.wellevia.global.core.moudle.record;

import com.wellevia.activity.dfga.DfgaManager;
import com.wellevia.global.core.utils.TrackSwitch;

import java.util.HashMap;
import java.util.Map;

/**
 * Records the SDK's own events (its failed, erroneous and slow requests, and its screens' views and clicks) to the SDK's event reporting,
 * while TrackSwitch.recordEnabled is on.
 */
public class EventRecorder {
    /**
     * Created when the class loads, so getInstance needs no lock and every caller shares one
     * recorder, which holds no state of its own.
     */
    private static final EventRecorder INSTANCE = new EventRecorder();

    public static EventRecorder getInstance() {
        return INSTANCE;
    }

    /**
     * Copies errorInfo before adding url and code, so the caller's map is left unchanged and any
     * url or code key already in errorInfo is overwritten by the arguments. A null errorInfo
     * throws NullPointerException in the HashMap constructor, even when recording is off.
     */
    public void recordNetworkError(String url, String code, Map<String, String> errorInfo) {
        HashMap<String, String> values = new HashMap<>(errorInfo);
        values.put("url", url);
        values.put("code", code);
        record("sdkNetworkError", values);
    }

    /**
     * Uses the same copy-then-overwrite order as recordNetworkError, so a message key in timings
     * is replaced by the message argument.
     */
    public void recordFailedRequest(String url, String code, String message, Map<String, String> timings) {
        HashMap<String, String> values = new HashMap<>(timings);
        values.put("url", url);
        values.put("code", code);
        values.put("message", message);
        record("sdkRequestFailed", values);
    }

    public void recordSlowRequest(String url, Map<String, String> timings) {
        HashMap<String, String> values = new HashMap<>(timings);
        values.put("url", url);
        record("sdkSlowRequest", values);
    }

    /**
     * Takes no extra map, so only url and code are sent.
     */
    public void recordHttpError(String url, String code) {
        HashMap<String, String> values = new HashMap<>();
        values.put("url", url);
        values.put("code", code);
        record("sdkHttpError", values);
    }

    /**
     * The view and click methods send an empty map, so the event key alone identifies them.
     */
    public void recordLoginViewOpen() {
        record("phoneLoginViewOpen", new HashMap<>());
    }

    public void recordBindViewOpen() {
        record("phoneBindViewOpen", new HashMap<>());
    }

    public void recordLoginAreaClick() {
        record("phoneLoginAreaClick", new HashMap<>());
    }

    public void recordBindAreaClick() {
        record("phoneBindAreaClick", new HashMap<>());
    }

    public void recordLoginSendClick() {
        record("phoneLoginSendClick", new HashMap<>());
    }

    public void recordBindSendClick() {
        record("phoneBindSendClick", new HashMap<>());
    }

    public void recordLoginSureClick() {
        record("phoneLoginSureClick", new HashMap<>());
    }

    public void recordBindSureClick() {
        record("phoneBindSureClick", new HashMap<>());
    }

    public void recordPwdResetClick(String uid) {
        HashMap<String, String> values = new HashMap<>();
        values.put("uid", uid);
        record("pwdResetClick", values);
    }

    public void recordPhoneLoginClick() {
        record("phoneLoginClick", new HashMap<>());
    }

    public void recordPhoneBindClick() {
        record("phoneBindClick", new HashMap<>());
    }

    /**
     * Sends any caller-given key with only uid; for example, recordEvent("x", "42") uploads x with
     * {uid=42}.
     */
    public void recordEvent(String eventKey, String uid) {
        HashMap<String, String> values = new HashMap<>();
        values.put("uid", uid);
        record(eventKey, values);
    }

    /**
     * HashMap accepts null values, so a null loginType, uid, source or reason is passed on as a
     * null entry rather than left out.
     */
    public void recordLoginSuccess(String loginType, String uid, String source) {
        HashMap<String, String> values = new HashMap<>();
        values.put("loginType", loginType);
        values.put("uid", uid);
        values.put("source", source);
        record("loginSuccess", values);
    }

    public void recordLoginFail(String loginType, String source, String reason) {
        HashMap<String, String> values = new HashMap<>();
        values.put("loginType", loginType);
        values.put("source", source);
        values.put("reason", reason);
        record("loginFail", values);
    }

    /**
     * The map is built before this check, so when recording is off the map is built and then
     * simply discarded.
     */
    private void record(String eventKey, HashMap<String, String> values) {
        if (TrackSwitch.recordEnabled) {
            DfgaManager.getInstance().uploadEvent(eventKey, values);
        }
    }
}
