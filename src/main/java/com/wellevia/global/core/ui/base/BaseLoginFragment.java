/*
 * Runs the login methods offered on a login screen and sends each successful server login into one
 * shared completion step. Third-party login has two stages: platform authorization through
 * LoginPlatform, then a server login with the saved third-party info. Guest login calls the server
 * directly, while phone, email, migration-code and share-code logins open their own UI, which
 * returns a LoginBean. Every success reaches processServerOnSuccess with a numeric login type,
 * which either routes a deleted account to recovery or passes the bean to LoginFlow and closes the
 * fragment. Failures are shown as toasts where applicable and recorded through EventRecorder.
 */
package com.wellevia.global.core.ui.base;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.fragment.app.Fragment;

import com.wellevia.global.base.res.ResourceUtils;
import com.wellevia.global.base.utils.Logger2;
import com.wellevia.global.base.utils.ToastUtils;
import com.wellevia.global.base.exception.AppUninstallException;
import com.wellevia.global.base.exception.NativeLoginException;
import com.wellevia.global.core.store.SdkState;
import com.wellevia.global.core.bean.LoginBean;
import com.wellevia.global.core.bean.ThirdInfo;
import com.wellevia.global.core.init.LoginUiHelper;
import com.wellevia.global.core.init.LoginFlow;
import com.wellevia.global.core.db.AccountDb;
import com.wellevia.global.core.moudle.record.EventRecorder;
import com.wellevia.global.core.net.ApiServiceManager2;
import com.wellevia.global.core.net.observer.base.ApiCallback2;
import com.wellevia.global.core.ui.ActivityMigrationCodeLogin;
import com.wellevia.global.core.ui.FragmentAccountRecovery;
import com.wellevia.global.core.ui.FragmentPhone;
import com.wellevia.global.core.utils.ConvertUtil;
import com.wellevia.global.core.utils.DialogUtils;
import com.wellevia.global.login.LoginCallback;
import com.wellevia.global.login.LoginPlatform;
import com.wellevia.global.login.ThirdLoginResult;

public abstract class BaseLoginFragment extends BaseLanguageFragment {
    public static final String TAG = "-----BaseLoginFragment-----";

    public void apjLogin(Activity activity) {

    }

    /**
     * serverLoginType uses the server's numbering. It is converted to the local type only for the
     * platform SDK; the server type is kept for the server call, uninstall tips and event names.
     */
    public void thirdAuth(final Activity activity, final Fragment fragment, final int serverLoginType) {
        int localLoginType = ConvertUtil.toLocalLoginType(serverLoginType);
        LoginPlatform.getInstance().login(activity, localLoginType, new LoginCallback() {

            @Override
            public void onLoginSuccess(ThirdLoginResult info) {
                LoginUiHelper.saveThirdInfo(ConvertUtil.toLocalLoginType(serverLoginType), info);
                // The server call receives the ThirdInfo currently held by SdkState, not the raw
                // ThirdLoginResult, so it runs only after the save above.
                thirdLogin(activity, fragment, serverLoginType, SdkState.getInstance().getThirdInfo());
            }

            @Override
            public void onLoginFail(Throwable e) {
                Logger2.e(TAG + "third onLoginFail: " + e.getMessage());
                String failTip;
                // Tip precedence: the uninstall tip applies only to an AppUninstallException whose
                // type has a non-empty tip. Otherwise a NativeLoginException shows its own
                // message, and anything else shows the generic authorization-failure string.
                if (e instanceof AppUninstallException
                        && !TextUtils.isEmpty(ConvertUtil.getAppUninstallTip(activity, serverLoginType))) {
                    failTip = ConvertUtil.getAppUninstallTip(activity, serverLoginType);
                } else if (e instanceof NativeLoginException) {
                    //三方登录时 有sdk 做了登录异常 不弹原先的 授权失败
                    failTip = e.getMessage();
                } else {
                    failTip = ResourceUtils.getString(activity, "global_lib_authority_fail");
                }
                ToastUtils.show(failTip);
                // An authorization failure is recorded with prefix 102, while a user cancel below
                // uses 101, so the two can be told apart in events.
                EventRecorder.getInstance().recordLoginFail(ConvertUtil.toLoginTypeName(serverLoginType), "user",
                        "102:third_auth_fail : " + e.getMessage());
            }

            @Override
            public void onLoginCancel() {
                Logger2.e(TAG + "third onLoginCancel");
                ToastUtils.show(ResourceUtils.getString(activity, "global_lib_login_cancel"));
                EventRecorder.getInstance().recordLoginFail(ConvertUtil.toLoginTypeName(serverLoginType), "user",
                        "101:third_auth_cancel");
            }
        });
    }

    /**
     * thirdKind is the server login type, passed through unchanged from thirdAuth.
     */
    private void thirdLogin(final Activity activity, final Fragment fragment, final int thirdKind, ThirdInfo info) {
        ApiServiceManager2.thirdLogin(activity, thirdKind, info, new ApiCallback2<LoginBean>(activity) {

            @Override
            protected String setTag() {
                return fragment.toString();
            }

            @Override
            protected void onError(int code, String errorMsg) {
                Logger2.e("---UIObserver---   thirdLogin fail: code:" + code + "  errorMsg:" + errorMsg);
                // Only code -1 shows a toast. Every error code, including -1, is logged and
                // recorded as a login failure under the third-party type's name.
                if (code == -1) {
                    ToastUtils.show(ResourceUtils.getString(activity, "global_lib_warm_prompt_hint"));
                }
                EventRecorder.getInstance().recordLoginFail(ConvertUtil.toLoginTypeName(thirdKind), "user", code + ":" + errorMsg);
            }

            @Override
            protected void onSuccess(LoginBean bean) {
                // The login type comes from the server's bean rather than thirdKind, so the
                // password check and event name in processServerOnSuccess follow what the server
                // reports.
                processServerOnSuccess(activity, bean, bean.getLoginType());
            }
        });
    }

    public void phoneLogin(final Activity activity) {
        LoginUiHelper.showPhoneLogin(activity, new FragmentPhone.PhoneResultListener() {

            @Override
            public void onCancel() {
                Logger2.e(TAG + "phoneLogin onCancel");
            }

            @Override
            public void onSuccess(LoginBean bean) {
                Logger2.i(TAG + "phoneLogin onSuccess : ");
                // Type 7 (phone) and 8 (email) are the two types processServerOnSuccess treats as
                // password logins.
                processServerOnSuccess(activity, bean, 7);
            }
        });
    }

    public void emailLogin(final Activity activity) {
        LoginUiHelper.showEmailLogin(activity, new FragmentPhone.PhoneResultListener() {

            @Override
            public void onCancel() {
                Logger2.e(TAG + "emailLogin onCancel");
            }

            @Override
            public void onSuccess(LoginBean bean) {
                Logger2.i(TAG + "emailLogin onSuccess : ");
                processServerOnSuccess(activity, bean, 8);
            }
        });
    }

    public void guestLogin(final Activity activity, final Fragment fragment) {
        ApiServiceManager2.guestLogin2(activity, new ApiCallback2<LoginBean>(activity) {

            @Override
            protected String setTag() {
                return fragment.toString();
            }

            @Override
            protected void onError(int code, String errorMsg) {
                Logger2.e("---UIObserver---   guestLogin fail: code:" + code + "  errorMsg:" + errorMsg);
                if (code == -1) {
                    ToastUtils.show(ResourceUtils.getString(activity, "global_lib_warm_prompt_hint"));
                }
                // Guest failures are recorded under the fixed name "ge", and success is passed on
                // as type 0.
                EventRecorder.getInstance().recordLoginFail("ge", "user", code + ":" + errorMsg);
            }

            @Override
            protected void onSuccess(LoginBean bean) {
                processServerOnSuccess(activity, bean, 0);
            }
        }, true);
    }


    public void migrationCodeLogin(final Activity activity) {
        LoginUiHelper.showMigrationCodeLogin(activity, true, new ActivityMigrationCodeLogin.MCodeLoginListener() {
            @Override
            public void onSuccess(LoginBean bean) {
                processServerOnSuccess(activity, bean, 13);
            }

            @Override
            public void onFail(int code, String msg) {
                // Only failures are recorded here; a cancel is just logged and the fragment stays
                // open.
                EventRecorder.getInstance().recordLoginFail(ConvertUtil.toLoginTypeName(13), "user",
                        code + " : " + msg);
            }

            @Override
            public void onCancel() {
                Logger2.i(TAG + "migrationCode login onCancel.");
            }
        });
    }


    public void shareCodeLogin(final Activity activity) {
        LoginUiHelper.showShareCodeLogin(activity, true, new ActivityMigrationCodeLogin.MCodeLoginListener() {
            @Override
            public void onSuccess(LoginBean bean) {
                processServerOnSuccess(activity, bean, 18);
            }

            @Override
            public void onFail(int code, String msg) {
                EventRecorder.getInstance().recordLoginFail(ConvertUtil.toLoginTypeName(18), "user",
                        code + " : " + msg);
            }

            @Override
            public void onCancel() {
                Logger2.i(TAG + "shareCodeLogin login onCancel.");
            }
        });
    }

    /**
     * Example: type 7 with needSetPassword 1 skips the success event, runs LoginFlow, shows the
     * set-password dialog and finishes only when it is clicked. Type 13 clears stored accounts
     * first, even when the account is then sent to recovery.
     */
    private void processServerOnSuccess(final Activity activity, final LoginBean bean, final int loginType) {
        boolean isPasswordLogin = loginType == 7 || loginType == 8;
        if (loginType == 13) {
            AccountDb.getInstance().clearAccounts();
        }
        // A deleted account (flag 1) opens FragmentAccountRecovery with the bundle's uid, token
        // and expiry message. LoginFlow is not called, no success is recorded and this fragment is
        // not finished.
        if (bean.getClientDeleted() == 1) {
            Bundle bundle = new Bundle();
            bundle.putString("recovery_account_hint_text", bean.getRecoverExpireMessage());
            bundle.putString("recovery_account_uid", bean.getUid());
            bundle.putString("recovery_account_token", bean.getToken());
            bundle.putBoolean("recovery_account_from_ui", true);//从UI里面进来的
            switchFragment(FragmentAccountRecovery.class, bundle);
        } else {
            // Success is recorded here only for types other than 7 and 8. In the phone/email
            // verify screens, LoginObserver records email and phone login success itself.
            if (!isPasswordLogin) {
                EventRecorder.getInstance().recordLoginSuccess(ConvertUtil.toLoginTypeName(loginType), bean.getUid(), "user");//无密码登录成功
            }
            LoginFlow.handleLoginSuccess(activity, bean);
            // The dialog appears only for a password login whose account still needs a password;
            // finishSelf is then deferred until the dialog is clicked.
            if (bean.getNeedSetPassword() == 1 && isPasswordLogin) {
                DialogUtils.showSetPasswordHint(activity, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finishSelf();
                    }
                });
            } else {
                finishSelf();
            }
        }
    }
}
