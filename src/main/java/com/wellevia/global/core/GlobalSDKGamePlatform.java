/*
 * Singleton facade that lets the game drive account operations such as guest, phone and
 * third-party login, binding, share codes and activation. Each public method moves the work onto
 * an Activity's UI thread with runOnUiThread and then calls the matching static LoginFlow method.
 * runOnUiThread runs the task at once when the caller is already on the UI thread, and otherwise
 * queues it. Results return only through the callbacks passed to LoginFlow, because every method
 * here returns void. Most methods cast their Context to Activity, so any other Context throws
 * ClassCastException on the caller's thread before anything is queued.
 */
package com.wellevia.global.core;

import android.app.Activity;
import android.content.Context;

import com.wellevia.global.core.facade.LoginFlow;

public final class GlobalSDKGamePlatform extends GlobalSDKPlatform {

    /**
     * Private, so the only instance is the one InstanceHolder builds.
     */
    private GlobalSDKGamePlatform() {
    }

    /**
     * Every call sets the inherited static isUiPlatform flag to false before returning. This
     * overwrites any value another caller set, so the order of getInstance calls on different
     * platforms decides the mode.
     */
    public static GlobalSDKGamePlatform getInstance() {
        isUiPlatform = false;
        return InstanceHolder.INSTANCE;
    }

    /**
     * The cast happens on the calling thread, and the device tokens come back only through
     * callback.
     */
    public void getDeviceTokens(final Context context, final IGlobalSdkAPICallback.IGetDeviceTokenCallback callback) {
        ((Activity) context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                LoginFlow.getDeviceTokens(context, callback);
            }
        });
    }

    /**
     * Passes a literal true as LoginFlow.guestLogin's last flag. loginByGame and
     * newGuestLoginByGame pass the same literal, while thirdLoginByGame forwards the caller's sso
     * instead.
     */
    public void guestLoginByGame(final Context context) {
        ((Activity) context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                LoginFlow.guestLogin(context, true);
            }
        });
    }

    public void loginByGame(final Context context, final String phone, final String password, final String verifyCode) {
        ((Activity) context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                LoginFlow.loginByGame(context, phone, password, verifyCode, true);
            }
        });
    }

    /**
     * The platform string and sso flag are forwarded unchanged, so any validation happens inside
     * LoginFlow.thirdLogin.
     */
    public void thirdLoginByGame(final Context context, final String platform, final boolean sso) {
        ((Activity) context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                LoginFlow.thirdLogin(context, platform, sso);
            }
        });
    }

    /**
     * Same body as bindThirdByGame, with the same LoginFlow.bindThird call and arguments, so the
     * two behave identically.
     */
    @Deprecated
    public void guestBindThirdByGame(final Context context, final String platform, final String obfuscated,
                                     final String code, final boolean isShowFakeAccount,
                                     final IGlobalSdkAPICallback.IThirdBindCallback callback) {
        ((Activity) context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                LoginFlow.bindThird(context, platform, obfuscated, code, isShowFakeAccount, callback);
            }
        });
    }

    public void bindThirdByGame(final Context context, final String platform, final String obfuscated,
                                final String code, final boolean isShowFakeAccount,
                                final IGlobalSdkAPICallback.IThirdBindCallback callback) {
        ((Activity) context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                LoginFlow.bindThird(context, platform, obfuscated, code, isShowFakeAccount, callback);
            }
        });
    }

    public void unBindThirdByGame(final Context context, final String platform, final String obfuscated,
                                  final String code, final IGlobalSdkAPICallback.IThirdUnBindCallback callback) {
        ((Activity) context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                LoginFlow.unBindThird(context, platform, obfuscated, code, callback);
            }
        });
    }

    public void deleteGuestByDevice(final Context context, final String deviceUuid, final String obfuscated,
                                    final IGlobalSdkAPICallback.ICommonCallBack<Object> callback) {
        ((Activity) context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                LoginFlow.deleteGuest(context, deviceUuid, obfuscated, callback);
            }
        });
    }

    /**
     * Same thread hop as thirdLoginByGame, but LoginFlow.checkThirdUser receives a callback, so
     * the outcome returns to the caller instead of the shared login flow.
     */
    public void checkThirdUserByGame(final Context context, final String platform, final boolean sso,
                                final IGlobalSdkAPICallback.ICheckThirdUserCallback callback) {
        ((Activity) context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                LoginFlow.checkThirdUser(context, platform, sso, callback);
            }
        });
    }

    /**
     * Unlike guestLoginByGame, this passes the caller's device id and name plus a callback, along
     * with the fixed true flag.
     */
    public void newGuestLoginByGame(final Context context, final String deviceId, final String deviceName,
                                final IGlobalSdkAPICallback.INewGuestLoginCallback callback) {
        ((Activity) context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                LoginFlow.newGuestLogin(context, deviceId, deviceName, true, callback);
            }
        });
    }

    public void loginByMobilePhone(final Context context) {
        ((Activity) context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                LoginFlow.loginByMobilePhone(context);
            }
        });
    }

    /**
     * Identical to bindMobilePhone, since both call LoginFlow.bindMobilePhone with the same
     * arguments.
     */
    @Deprecated
    public void guestBindMobilePhone(final Context context, final IGlobalSdkAPICallback.IThirdBindCallback callback) {
        ((Activity) context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                LoginFlow.bindMobilePhone(context, callback);
            }
        });
    }

    public void bindMobilePhone(final Context context, final IGlobalSdkAPICallback.IThirdBindCallback callback) {
        ((Activity) context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                LoginFlow.bindMobilePhone(context, callback);
            }
        });
    }

    /**
     * The result of the privacy tips comes back through IPrivacyCallback, while openTermsByGame
     * below takes no callback.
     */
    public void openPPTipsByGame(final Context context, final IGlobalSdkAPICallback.IPrivacyCallback callback) {
        ((Activity) context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                LoginFlow.openPrivacyTips(context, callback);
            }
        });
    }

    public void openTermsByGame(final Context context) {
        ((Activity) context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                LoginFlow.openTerms(context);
            }
        });
    }

    public void deleteAccountByGame(final Context context, final IGlobalSdkAPICallback.IDelAccountCallback callback) {
        ((Activity) context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                LoginFlow.deleteAccount(context, callback);
            }
        });
    }

    /**
     * create share code
     */
    public void createShareCode(final Context context, final String userId, final String userName,
                                final IGlobalSdkAPICallback.IGenerateShareCodeCallback callback) {
        ((Activity) context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // userId and userName are forwarded unchanged, and the generated code is delivered
                // through callback.
                LoginFlow.createShareCode(context, userId, userName, callback);
            }
        });
    }

    /**
     * get share code
     */
    public void getShareCode(final Context context, final IGlobalSdkAPICallback.IGetShareCodeCallback callback) {
        ((Activity) context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                LoginFlow.getShareCode(context, callback);
            }
        });
    }

    /**
     * login by share code
     */
    public void loginByShareCode(final Context context, final String shareCode) {
        ((Activity) context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Takes no callback, so any result of the share-code login has to come through
                // whatever LoginFlow.loginByShareCode reports on its own.
                LoginFlow.loginByShareCode(context, shareCode);
            }
        });
    }

    /**
     * 扫描二维码
     */
    public void scanQRCode(final Context context, final IGlobalSdkAPICallback.IQrScanResultCallback callback) {
        ((Activity) context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The scan result returns through IQrScanResultCallback once LoginFlow finishes.
                LoginFlow.scanQRCode(context, callback);
            }
        });
    }

    /**
     * invalidate share code
     */
    public void invalidateShareCode(final Context context, final IGlobalSdkAPICallback.IDisableShareCodeCallback callback) {
        ((Activity) context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                LoginFlow.invalidateShareCode(context, callback);
            }
        });
    }

    /**
     * Check user status for activation.
     */
    public void activeNoUICheckUser(Activity activity, String userId, final IGlobalSdkAPICallback.ICommonCallBack<Integer> callback) {
        // Takes an Activity directly, so no cast is needed. activity and userId are not declared
        // final, but they are effectively final, which lets the anonymous Runnable capture them.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                LoginFlow.checkActiveUser(activity, userId, callback);
            }
        });
    }

    /**
     * Activate the user.
     */
    public void activeNoUIUserActivate(Activity activity, String userId, final IGlobalSdkAPICallback.IActivateCodeCallback callback) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Same pattern as activeNoUICheckUser, but the outcome arrives through
                // IActivateCodeCallback.
                LoginFlow.activateUser(activity, userId, callback);
            }
        });
    }

    /**
     * Holder idiom: the JVM initializes this nested class only on first access from getInstance,
     * and class initialization runs once, so exactly one instance is created.
     */
    private static class InstanceHolder {

        private static final GlobalSDKGamePlatform INSTANCE = new GlobalSDKGamePlatform();
    }
}
