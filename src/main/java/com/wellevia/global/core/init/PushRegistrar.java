/*
 * Registers the device's push token with the server for a user, role and server. registerPush
 * applies preference switches and may first show a notification-terms dialog. updatePushServer and
 * refreshPushForRole both lead to checkPermissionThenUpdate, which on Android 13 and later with
 * type 1 asks for the notification permission. fetchPushTokenAndRegister then obtains the Firebase
 * token, caches it in preferences and calls registerGlobalPush. The forceUpdate flag, false from
 * updatePushServer and true from refreshPushForRole, lets a stored permission rejection be ignored
 * and is also passed to the server call.
 */
package com.wellevia.global.core.init;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.FirebaseMessaging;
import com.wellevia.global.base.res.ResourceUtils;
import com.wellevia.global.base.util.Logger2;
import com.wellevia.global.base.util.PreferenceUtil;
import com.wellevia.global.core.bean.RoleInfo;
import com.wellevia.global.core.bean.UserInfo;
import com.wellevia.global.core.moudle.permission.PermissionRequester;
import com.wellevia.global.core.net.ApiServiceManager2;
import com.wellevia.global.core.net.observer.PushTokenObserver;
import com.wellevia.global.core.net.observer.base.ApiCallback;
import com.wellevia.global.core.store.SdkState;
import com.wellevia.global.core.ui.ActivityTransparent;
import com.wellevia.global.core.ui.FragmentNotificationAgreeHint;

/**
 * Holds no state of its own. Everything it consults lives in PreferenceUtil keys and in SdkState.
 */
public class PushRegistrar {

    /**
     * 注册 SDK 推送，需要时先拉起推送协议弹窗
     *
     * @param context            上下文对象
     * @param uid             账号 ID
     * @param roleId         角色 ID
     * @param serverId       区服 ID
     * @param thirdAssistType 类型
     */
    public static void registerPush(final Context context, final String uid, final String roleId, final String serverId, final int thirdAssistType) {
        // An empty game extra skips the terms dialog and registers only if the push setting is on,
        // which defaults to on when never saved. A non-empty one lets the terms preference decide:
        // true (the default) shows the dialog, while false registers only when a push-terms entry
        // exists and the push setting is on.
        if (TextUtils.isEmpty(SdkState.getInstance().getGameExtra())) {
            // 根据推送开关注册推送
            if (PreferenceUtil.getBoolean(context, "preference_param_settings_push_state", true)) {
                updatePushServer(context, uid, roleId, serverId, thirdAssistType);
            }
        } else {
            if (PreferenceUtil.getBoolean(context, "preference_param_show_push_terms", true)) {
                // 拉起协议弹窗，同意后注册推送
                FragmentNotificationAgreeHint.setAgreeStateListener(new FragmentNotificationAgreeHint.AgreeStateListener() {
                    @Override
                    public void onAgreed() {
                        Logger2.info("NotificationAssistPlatformregisterSdkPushInternal onAgreed");
                        // 同意推送使用推送
                        updatePushServer(context, uid, roleId, serverId, thirdAssistType);
                    }

                    @Override
                    public void onDisagreed() {
                        Logger2.info("NotificationAssistPlatformregisterSdkPushInternal onDisagreed");
                    }
                });
                Intent intent = ActivityTransparent.getIntent(context, FragmentNotificationAgreeHint.class);
                context.startActivity(intent);
            } else {
                // 已有协议记录时，根据开关是否注册推送
                if (PreferenceUtil.contains(context, "preference_param_push_terms") &&
                    PreferenceUtil.getBoolean(context, "preference_param_settings_push_state", true)) {
                    updatePushServer(context, uid, roleId, serverId, thirdAssistType);
                }
            }

        }
    }

    /**
     * 向服务器注册 GlobalSdk 推送 token
     *
     * @param context            上下文对象
     * @param uid             账号 ID
     * @param roleId         角色 ID
     * @param serverId       区服 ID
     * @param thirdAssistType 类型
     */
    public static void updatePushServer(final Context context, final String uid, final String roleId,
                                        final String serverId, final int thirdAssistType) {
        // The normal path passes forceUpdate false, so a stored permission rejection is honoured,
        // and PushTokenObserver receives the server response.
        checkPermissionThenUpdate(context, uid, roleId, serverId, thirdAssistType, false, new PushTokenObserver(context));
    }

    /**
     * 使用当前用户和角色重新注册推送，跳过拒绝检查和推送开关检查
     *
     * @param context      上下文对象
     * @param type         类型
     * @param callback     回调对象
     */
    public static void refreshPushForRole(Context context, int type, ApiCallback<Object> callback) {
        // Needs both a logged-in user and a role in SdkState. If either is null, nothing is sent
        // and the callback is never called. forceUpdate true bypasses the stored rejection, and no
        // push setting is read here.
        UserInfo userInfo = SdkState.getInstance().getUserInfo();
        RoleInfo roleInfo = SdkState.getInstance().getRoleInfo();

        if (userInfo != null && roleInfo != null) {
            checkPermissionThenUpdate(context, userInfo.getUid(), roleInfo.getRoleId(), roleInfo.getServerId(), type, true, callback);
        }
    }

    /**
     * GlobalSdk 推送：本地无 token 时先获取 Firebase token，再向服务器注册
     *
     * @param context            上下文对象
     * @param uid             账号 ID
     * @param roleId         角色 ID
     * @param serverId       区服 ID
     * @param type 类型
     */
    private static void fetchPushTokenAndRegister(final Context context, final String uid, final String roleId, final String serverId, final int type, final boolean forceUpdate, final ApiCallback<Object> callback) {
        // A Firebase token is fetched when nothing is cached, forced or not, so no empty token is
        // registered.
        if (TextUtils.isEmpty(PreferenceUtil.getString(context, "preference_param_push_token"))) {
            Logger2.info("NotificationAssistPlatformFirebase pushToken is empty, get token from FirebaseInstanceId.getInstanceId");

            // The token request is asynchronous. A failed task or a null result is only logged, so
            // registration is skipped and the callback receives nothing.
            FirebaseMessaging.getInstance().getToken()
                    .addOnCompleteListener(new OnCompleteListener<String>() {


                        @Override
                        public void onComplete(Task<String> task) {
                            if (!task.isSuccessful()) {
                                Logger2.error("NotificationAssistPlatformgetInstanceId failed: " + task.getException());
                                return;
                            }
                            if (task.getResult() == null) {
                                Logger2.error("NotificationAssistPlatformtask.getResult() == null");
                                return;
                            }
                            String pushToken = task.getResult();
                            // The token is cached before registering, so later calls reuse it
                            // instead of asking Firebase again, even if this server request fails.
                            PreferenceUtil.putString(context, "preference_param_push_token", pushToken);
                            ApiServiceManager2.registerGlobalPush(context, pushToken, uid, roleId, serverId, type, forceUpdate, callback);
                        }
                    });
        } else {
            // 使用已缓存的 token 发送注册请求
            ApiServiceManager2.registerGlobalPush(context, PreferenceUtil.getString(context, "preference_param_push_token"), uid, roleId, serverId, type, forceUpdate, callback);
        }
    }

    /**
     * Android 13+ 且 type==1 时检查通知权限
     * - 已记录的拒绝状态直接跳过（forceUpdate 时忽略）
     * - 拒绝则缓存状态并跳过
     * - 允许或其他情况：正常调用注册接口
     */
    private static void checkPermissionThenUpdate(final Context context, final String uid, final String roleId, final String serverId,
                                                  final int type, final boolean forceUpdate, final ApiCallback<Object> callback) {
        // The permission step applies only on Android 13 (TIRAMISU) or later and only for type 1.
        // Every other case goes straight to fetching the token.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU || type != 1) {
            fetchPushTokenAndRegister(context, uid, roleId, serverId, type, forceUpdate, callback);
            return;
        }
        // A saved rejection stops the flow before any prompt unless forceUpdate is set.
        boolean rejected = !forceUpdate && PreferenceUtil.getBoolean(context,
                "preference_permission_notification_reject", false);
        if (rejected) {
            Logger2.warn("NotificationAssistPlatformnotification permission has been rejected, will not call updateServer");
            return;
        }
        // Three message strings are loaded from resources by name and passed in this order to the
        // permission request, together with the notification label.
        String[] tips = {
            ResourceUtils.getStringByName(context, "global_lib_send_notification_permission"),
            ResourceUtils.getStringByName(context, "global_lib_send_notification_permission_retry"),
            ResourceUtils.getStringByName(context, "global_lib_send_notification_permission_denied")
        };
        PermissionRequester.requestPermission(context, true, tips,
                ResourceUtils.getStringByName(context, "global_lib_notification"),
                Manifest.permission.POST_NOTIFICATIONS,
                new PermissionRequester.ResultListener() {
                    @Override
                    public void onResult(int result) {
                        // Result 0 continues to registration. Any other result saves the
                        // rejection, so later non-forced calls stop early without prompting.
                        if (result == 0) {
                            fetchPushTokenAndRegister(context, uid, roleId, serverId, type, forceUpdate, callback);
                        } else {
                            PreferenceUtil.putBoolean(context, "preference_permission_notification_reject", true);
                            Logger2.warn("NotificationAssistPlatformnotification permission reject: result=" + result);
                        }
                    }
                });
    }

}
