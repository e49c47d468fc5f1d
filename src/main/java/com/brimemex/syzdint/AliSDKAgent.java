/*
 * Adapter that MainActivity forwards its lifecycle, key and SDK calls to. Most lifecycle hooks
 * only write a line through LogPhone, which hands it to MainActivity.LogPhone. The back key and
 * SyncPhoneInfoToUnity push strings to the game side through MainActivity.UnitySendMessage, always
 * addressed to object OneSDKListener and method SDKCallbackUnity. The query methods report false
 * or the stored login count.
 */
package com.brimemex.syzdint;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;

import java.util.Map;

class AliSDKAgent {

    private static final String TAG = "devtester SDKAndroid:";
    /**
     * These two names are the receiving object and method for every UnitySendMessage call made in
     * this class.
     */
    private static final String UNITY_OBJ_NAME = "OneSDKListener";
    private static final String UNITY_CALL_BACK = "SDKCallbackUnity";
    private static final String KEY_USER_DATA = "userData";
    private static final String UNITY_PLAYER_NAME = "CGIos";

    private static final int LoginType = 17;

    private static final String RESULT_SUCCESS = "success";
    private static final String RESULT_FAILED = "failed";

    private static final String EVENT_NAME_UPLOAD_USER_DATA = "uploadUserData";

    private int loginCount = 0;
    private boolean isLogin = false;

    /**
     * Supplies both the logging target and the UnitySendMessage bridge; LogPhone skips logging
     * when it is null.
     */
    private MainActivity mContext = null;

    AliSDKAgent(MainActivity context) {
        mContext = context;
    }

    void onCreate(Bundle savedInstanceState) {
        LogPhone("onCreate onComplete 1");
    }

    /**
     * System.exit(0) ends the whole process at once, so later lifecycle callbacks such as onPause
     * or onDestroy never reach this agent.
     */
    void Exit() {
        LogPhone("SDK Exit");
        System.exit(0);
    }

    void UnityInitFinished() {
        LogPhone("UnityInitFinished!!");

    }

    void onStart() {
        LogPhone("onStart");
    }

    void onAttachedToWindow() {
        LogPhone("onAttachedToWindow");
    }

    void onDetachedFromWindow() {
        LogPhone("onDetachedFromWindow");
    }

    void onRestoreInstanceState(Bundle savedInstanceState) {
        LogPhone("onRestoreInstanceState");
    }

    void onRestart() {
        LogPhone("onRestart");
    }

    void onPause() {
        LogPhone("onPause");
    }

    void onResume() {
        LogPhone("onResume");
    }

    void onStop() {
        LogPhone("onStop");
    }

    void onDestroy() {
        LogPhone("onDestroy");
    }

    void onConfigurationChanged(Configuration newConfig) {
        LogPhone("onConfigurationChanged");
    }

    void onNewIntent(Intent intent) {
        LogPhone("onNewIntent");
    }

    void onSaveInstanceState(Bundle outState) {
        LogPhone("onSaveInstanceState");
    }

    void onActivityResult(int requestCode, int resultCode, Intent data) {
        LogPhone("onActivityResult requestCode:" + requestCode + " resultCode:" + resultCode + " data:" + data);
    }

    void onWindowFocusChanged(boolean hasFocus) {
        LogPhone("onWindowFocusChanged hasFocus:" + hasFocus);
    }

    /**
     * The back key is reported to the game as "keycode_back". Every key returns false, which tells
     * the caller the event was not consumed here.
     */
    boolean onKeyDown(final int keyCode, final KeyEvent event) {
        LogPhone("onKeyDown keyCode:" + keyCode + " event:" + event);
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            mContext.UnitySendMessage(UNITY_OBJ_NAME, UNITY_CALL_BACK, "keycode_back");
        }

        return false;
    }

    void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        LogPhone("onRequestPermissionsResult requestCode:" + requestCode);
    }

    void SDKCommonCallFunction(final String strKey, final String strParam) {
    }

    /**
     * Builds one comma-separated key=value list after the "userinfo_result:" prefix. It holds
     * fixed channel values, the device model, the Android release, total RAM and the CPU frequency
     * from AndroidTool.
     */
    void SyncPhoneInfoToUnity() {
        LogPhone("SyncPhoneInfoToUnity");
        String cpuFreq = AndroidTool.GetCPUFreq();
        LogPhone("通过统计sdk获取设备信息失败");

        // The MAC address's colons become dashes, so "aa:bb:cc" is sent as "aa-bb-cc". That leaves
        // the colon after the prefix as the only colon in the message.
        String message = "userinfo_result:" +
                "channelId=" + "1" +
                ",channelName=" + "gjzw" +
                ",pushDeviceId=" + "" +
                ",DeviceModel=" + Build.MODEL +
                ",VersionRelease=" + Build.VERSION.RELEASE +
                ",Ram=" + AndroidTool.getTotalRam(mContext) +
                ",Mac=" + AndroidTool.getAdresseMAC(mContext).replace(":", "-") +
                ",deviceType=" + "" +
                ",cpuFreq=" + cpuFreq +
                ",subChannelId=" + "1";
        mContext.UnitySendMessage(UNITY_OBJ_NAME, UNITY_CALL_BACK, message);
    }

    private void InitShareSDK() {

    }

    private void InitPushSDK() {

        String strPackageName = mContext.GetPacketName();
        if (AndroidTool.IsPacketNameBase(strPackageName)) {

        }
    }

    /**
     * Returns false unconditionally, so callers always see the SDK as not initialised.
     */
    boolean IsSDKInit() {
        return false;
    }

    /**
     * Returns false unconditionally, so callers always see no user as logged in.
     */
    boolean IsHasLogin() {
        return false;
    }

    void Login() {



    }

    void IsShowQrCodeScan() {

    }

    void ScanBusiness() {

    }

    void ScanBusinessAllPlatform(String extra) {

    }

    void IsNeedShowYYB() {

    }

    void ShowYYB() {
    }

    void OpenComplianceOnWebView() {

    }

    void LogEvent(String eventKey, String paramJson) {

    }

    void LogEventOnlyName(String eventKey) {

    }

    void SubmitUserInfo_ROLE_EXIT() {

    }

    void SubmitUserInfo_ROLE_LEVEL_CHANGE() {

    }

    void SubmitUserInfo_CREATE_ROLE(final String strMsg) {

    }

    void SubmitUserInfo_LOGIN(final String strMsg) {

    }

    void SubmitUserInfo_LOGIN_ERROR(final String strMsg) {

    }

    void SyncPushToken() {

    }

    /**
     * Runs the general game-info update before the push one.
     */
    void UpdateGameInfo() {
        //游戏信息更新
        UpdateOneFunctionGameInfo();
        UpdatePushGameInfo();
    }

    void UpdatePushGameInfo() {
    }


    private void UpdateOneFunctionGameInfo() {
    }

    void Logout() {
    }

    void Pay(final String orderId, final int price, final String body, final String subject,
             final String productId, final String cpCallbackUrl, final String roleName) {

    }

    void Share(final String title, final String desc, final String path, final int type, final String data) {

    }

    /**
     * Returns loginCount, which starts at 0.
     */
    int GetLoginCount() {
        return loginCount;
    }


    void DalanLogEvent(String str) {
    }

    void DalanLogEvent(String str, String values) {
    }

    void FatigueAfterRoleLogin(String userId, int serverId, String roleId) {
    }

    void FatigueAfterRoleLogout() {
    }

    void FatigueBeforeRoleLogin(String userId) {
    }

    void FatigueClearCache() {
    }

    private boolean isDalanUploadEvent(String eventName) {
        return false;
    }

    private void processLogEventParams(Map<String, String> paramMap) {
    }

    private void dalanUploadUserData(Map<String, String> param) {

    }

    private void dalanUploadUserDataWithAction(int status) {
    }

    private void logEvent(String eventName) {

    }

    private void logEvent(String eventName, Map<String, String> paramMap) {

    }

    /**
     * Drops the message when no activity was supplied; otherwise MainActivity.LogPhone decides
     * where it goes.
     */
    private void LogPhone(String msg) {
        if (mContext == null) {
            return;
        }

        mContext.LogPhone(msg);
    }
}
