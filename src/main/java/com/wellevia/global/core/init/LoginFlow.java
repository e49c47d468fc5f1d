/*
 * Drives the SDK's login. loginBySdkView reads the stored accounts for the current user key, and
 * routeByAccounts then picks one of four paths: the full login page, the token login page, a guest
 * login, or a server token check that may log in automatically with the first unexpired token.
 * Guest and token logins both end in handleLoginSuccess. That method either opens the bind hint
 * page or goes through saveLoginAccount to finishLogin, which stores the account, assigns the user
 * to the event recorders, fires the login callback and syncs logged events with the server. Shared
 * state lives in the SdkState singleton and in AccountDb.
 */
package com.wellevia.global.core.init;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.wellevia.global.base.data.account.AccountManager;
import com.wellevia.global.base.util.JsonUtil;
import com.wellevia.global.base.util.Logger2;
import com.wellevia.global.base.util.PreferenceUtil;
import com.wellevia.global.base.util.TimeUtil;
import com.wellevia.global.core.IGlobalSdkAPICallback;
import com.wellevia.global.core.bean.DeviceToken;
import com.wellevia.global.core.bean.EventLogGetBean;
import com.wellevia.global.core.bean.LoginBean;
import com.wellevia.global.core.bean.TokenList;
import com.wellevia.global.core.bean.TokenResults;
import com.wellevia.global.core.db.AccountDb;
import com.wellevia.global.core.db.AccountInfo;
import com.wellevia.global.core.moudle.record.EventRecorder;
import com.wellevia.global.core.net.ApiServiceManager2;
import com.wellevia.global.core.net.observer.LegalTermsObserver;
import com.wellevia.global.core.net.observer.base.ApiCallback;
import com.wellevia.global.core.net.observer.base.ApiCallback2;
import com.wellevia.global.core.store.ConfigCache;
import com.wellevia.global.core.store.SdkState;
import com.wellevia.global.core.ui.ActivityLogin;
import com.wellevia.global.core.ui.FragmentAccountRecovery;
import com.wellevia.global.core.ui.FragmentBindHint;
import com.wellevia.global.core.ui.FragmentLegalTerms;
import com.wellevia.global.core.ui.FragmentLogin;
import com.wellevia.global.core.ui.FragmentLoginToken;
import com.wellevia.global.core.ui.FragmentTokenErrorUI;
import com.wellevia.global.core.utils.AsyncCallbacks;
import com.wellevia.global.core.utils.ConvertUtil;
import com.wellevia.global.core.utils.DeviceUtil;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.List;

/**
 * 登录流程业务逻辑
 */
public class LoginFlow {

    /**
     * sdk端登录入口
     */
    public static void loginBySdkView(Context context) {
        // The account query is scoped to the current user key, and every later routing decision
        // depends on the list it emits.
        String userKey = AccountManager.getInstance().getCurrentUserKey();

        // Work continues only from onNext or onError. onComplete does nothing, so a query that
        // completes without emitting starts no page and calls no callback.
        AccountDb.getInstance().queryAccounts(userKey, new Observer<List<AccountInfo>>() {
            @Override
            public void onSubscribe(Disposable d) {
            }

            @Override
            public void onNext(List<AccountInfo> accountInfo) {
                Logger2.info("DB Info：" + accountInfo.toString());
                handleAccounts(accountInfo);
            }

            @Override
            public void onError(Throwable e) {
                // A database failure opens no page. It only reports code 201, with the device
                // token, to the login callback when one is registered.
                Logger2.error("loginBySdkViewInternal:" + e.getMessage());
                if (SdkState.getInstance().getLoginCallback() != null) {
                    SdkState.getInstance().getLoginCallback()
                        .onLoginFail(201, "db_error", SdkState.getInstance().getDeviceToken());
                }
            }

            @Override
            public void onComplete() {
            }

            public void handleAccounts(List<AccountInfo> accountInfo) {
                routeByAccounts(accountInfo, context);
            }
        });
    }

    /**
     * 根据数据库记录和开关决定走哪条路径
     *
     * @param accountInfo 数据库中的账号信息列表
     * @param context     上下文
     */
    private static void routeByAccounts(List<AccountInfo> accountInfo, Context context) {
        // Two SdkState switches choose the path. With event logging on, an enabled ad flag opens
        // the token page at once, no stored accounts leads to guest login, and otherwise the
        // server checks the stored tokens. With event logging off, no network call is made and the
        // choice rests only on whether any account is stored.
        if (SdkState.getInstance().isEventLogEnabled()) {
            if (SdkState.getInstance().isAdEnabled()) {
                // 直接展示 token 登录页，不请求网络
                startTokenLoginActivity(context);
                return;
            }
            if (accountInfo == null || accountInfo.isEmpty()) {
                // 无账号记录，直接游客登录
                guestLogin(context);
            } else {
                // 有账号记录 -> checkTokenList
                if (accountInfo.size() > 100) {
                    // Only the first 100 accounts are sent for checking. Clearing the subList
                    // removes its elements from accountInfo itself. For 130 stored accounts, the
                    // last 30 are deleted from the database and the list shrinks to 100 before it
                    // is serialized below.
                    Logger2.warn("accountInfo size >100 ");
                    List<AccountInfo> toDeleteToken = accountInfo.subList(100, accountInfo.size());
                    AccountDb.getInstance().removeAccounts(toDeleteToken);
                    // Clearing has to follow removeAccounts, because clearing first would hand the
                    // database an empty view.
                    toDeleteToken.clear();
                }
                // The trimmed list is converted to JSON and checked on the server. Both a request
                // error and an empty result fall back to the token login page.
                ApiServiceManager2.checkTokenList(context, ConvertUtil.toAccountJson(accountInfo),
                    new ApiCallback<TokenResults>(context) {
                        @Override
                        protected void onSuccess(TokenResults tokenResults) {
                            handleTokenResults(tokenResults);
                        }

                        @Override
                        protected String setTag() {
                            return context.toString();
                        }

                        @Override
                        protected void onError(int code, String errorMsg) {
                            Logger2.error("checkTokenList error code=" + code + " errorMsg=" + errorMsg);
                            // A failed check opens the token login page, not guest login or the
                            // full login page.
                            startTokenLoginActivity(context);
                        }

                        protected void handleTokenResults(TokenResults tokenResults) {
                            if (tokenResults == null || tokenResults.getUserTokenList() == null || tokenResults.getUserTokenList().isEmpty()) {
                                startTokenLoginActivity(context);
                                Logger2.warn("should not happen checkTokenList data is empty");
                            } else {
                                // Tokens are scanned in server order. The first unexpired one
                                // triggers tokenLogin and ends the scan, so later entries are
                                // neither checked nor deleted. Each expired entry met before it
                                // has its account removed locally.
                                for (TokenResults.TokenStatus item : tokenResults.getUserTokenList()) {
                                    if (!item.isExpire()) {
                                        // 遍历返回的 token list 找到一个 token 不是过期的，直接调用 token 登录
                                        tokenLogin(context, item.getToken(), item.getUserId(), item.getLoginType());
                                        return;
                                    } else {
                                        Logger2.info("token expire delete it:" + item.getUserId());
                                        AccountDb.getInstance().removeAccount(item.getUserId());
                                    }
                                }
                                // Reached only when every returned token was expired and removed,
                                // so the full login page opens.
                                startLoginActivity(context);
                            }
                        }
                    });
            }
        } else {
            // 有账号记录走 token 登录页，否则走登录页
            if (accountInfo == null || accountInfo.isEmpty()) {
                startLoginActivity(context);
            } else {
                startTokenLoginActivity(context);
            }
        }
    }

    private static void guestLogin(Context context) {
        // On success, a "ge" success event is recorded and the flow continues in
        // handleLoginSuccess. On failure, the code and message are recorded and the full login
        // page opens.
        ApiServiceManager2.guestLogin2(context, new ApiCallback2<LoginBean>(context) {
            @Override
            protected void onSuccess(LoginBean loginBean) {
                handleLogin(loginBean);
            }

            @Override
            protected String setTag() {
                return context.toString();
            }

            @Override
            protected void onError(int code, String errorMsg) {
                Logger2.error("---UIObserver---   guestLogin fail: code:" + code + "  errorMsg:" + errorMsg);
                EventRecorder
                    .getAnalyticsInstance()
                    .recordFailure("ge", "user", code + ":" + errorMsg);
                startLoginActivity(context);
            }

            protected void handleLogin(LoginBean loginBean) {
                EventRecorder
                    .getAnalyticsInstance()
                    .recordSuccess("ge", loginBean.getUid(), "user");
                handleLoginSuccess(mContext, loginBean);
            }
        }, false);
    }

    private static void startLoginActivity(Context context) {
        // ActivityLogin hosts FragmentLogin here and FragmentLoginToken in
        // startTokenLoginActivity, and neither passes extra arguments.
        Intent intent = ActivityLogin.getIntent(context, FragmentLogin.class, null);
        context.startActivity(intent);
    }

    private static void startTokenLoginActivity(Context context) {
        Intent intent = ActivityLogin.getIntent(context, FragmentLoginToken.class, null);
        context.startActivity(intent);
    }

    private static void tokenLogin(Context context, String token, String uid, int loginType) {
        // loginType is carried into the error page bundle, the analytics label for failure and
        // success, and the token login request itself.
        ApiServiceManager2.tokenLogin(context, token, uid, loginType, new ApiCallback2<LoginBean>(context) {
            @Override
            protected void onSuccess(LoginBean loginBean) {
                handleLogin(loginBean);
            }

            @Override
            protected String setTag() {
                return mContext.toString();
            }

            @Override
            protected void onError(int code, String errorMsg) {
                Logger2.error("---UIObserver---   auth tokenLogin fail: code:" + code + "  errorMsg" + errorMsg);
                // Code 20001 opens FragmentTokenErrorUI with the login type in the bundle, and any
                // other code returns to the token login page. Both cases then record the failure
                // under the login type's name.
                if (code == 20001) {
                    Bundle bundle = new Bundle();
                    bundle.putInt("login_type", loginType);
                    Intent intent = ActivityLogin
                        .getIntent(mContext, FragmentTokenErrorUI.class, bundle);
                    mContext.startActivity(intent);
                } else {
                    Intent intent = ActivityLogin
                        .getIntent(mContext, FragmentLoginToken.class, null);
                    mContext.startActivity(intent);
                }
                EventRecorder
                    .getAnalyticsInstance()
                    .recordFailure(ConvertUtil.loginTypeName(loginType), "token", code + ":" + errorMsg);
            }

            protected void handleLogin(LoginBean loginBean) {
                // An account flagged with clientDeleted 1 goes to the recovery page instead.
                // handleLoginSuccess is skipped and no success is recorded.
                if (loginBean.getClientDeleted() == 1) {
                    startAccountRecovery(mContext, loginBean);
                    return;
                }

                // Success is recorded only after handleLoginSuccess has started, which may open
                // the bind hint page or begin saving the account.
                handleLoginSuccess(mContext, loginBean);
                EventRecorder
                    .getAnalyticsInstance()
                    .recordSuccess(ConvertUtil.loginTypeName(loginType), loginBean.getUid(), "token");

            }
        }, false);
    }

    public static void getDeviceTokens(Context context, IGlobalSdkAPICallback.IGetDeviceTokenCallback callback) {
        // Runs the same account query as loginBySdkView, but the result feeds buildDeviceTokens,
        // and a query error calls onGetFail.
        String userKey = AccountManager.getInstance().getCurrentUserKey();

        AccountDb.getInstance().queryAccounts(userKey, new Observer<List<AccountInfo>>() {
            @Override
            public void onSubscribe(Disposable d) {
            }

            @Override
            public void onNext(List<AccountInfo> accountInfo) {
                Logger2.info("数据库数据：" + accountInfo.toString());
                handleAccounts(accountInfo);
            }

            @Override
            public void onError(Throwable e) {
                Logger2.info("---LoginAssistPlatform---getDeviceTokens:" + e.getMessage());
                callback.onGetFail();
            }

            @Override
            public void onComplete() {
            }

            public void handleAccounts(List<AccountInfo> accountInfo) {
                buildDeviceTokens(accountInfo, callback, context);
            }
        });
    }

    private static void buildDeviceTokens(List<AccountInfo> accountInfo, IGlobalSdkAPICallback.IGetDeviceTokenCallback callback, Context context) {
        // One list is filled either from local rows or, when none exist, from the server response.
        // Both branches hand it to onGetSuccess.
        List<DeviceToken> tokens = new ArrayList<>();
        if (accountInfo != null && accountInfo.size() > 0) {
            for (AccountInfo account : accountInfo) {
                DeviceToken token = new DeviceToken();
                token.setUid(account.getUid());
                token.setToken(account.getToken());
                token.setLastLoginTime(account.getLastLoginTime());
                token.setLoginCount(account.getLoginCount());

                // Null names and avatars become empty strings. Type 0 is reported as "ge" with an
                // empty third-party type, and any other type as "third" with the name from
                // ConvertUtil.thirdTypeName.
                token.setUsername(account.getName() == null ? "" : account.getName());
                token.setAvatar(account.getAvatar() == null ? "" : account.getAvatar());
                if (account.getType() == 0) {
                    token.setType("ge");
                    token.setThirdType("");
                } else {
                    token.setType("third");
                    String typeString = ConvertUtil.thirdTypeName(account.getType());
                    token.setThirdType(typeString);
                }
                tokens.add(token);
            }
            callback.onGetSuccess(tokens);
        } else {
            // With no local rows, tokens are requested by device id, and a usable response is
            // written to AccountDb through saveTokens before each entry is converted.
            ApiServiceManager2.getTokenList(context, DeviceUtil.getDeviceId(context), new ApiCallback<TokenList>(context) {
                @Override
                protected void onSuccess(TokenList tokenList) {
                    handleTokenList(tokenList);
                }

                @Override
                protected String setTag() {
                    return context.toString();
                }

                @Override
                protected void onError(int code, String errorMsg) {
                    Logger2.error("---GameObserver---gameHandleDbInfo code = " + code + " errorMsg = " + errorMsg);
                    // A network error still reports success, with the list empty at this point, so
                    // only the database error path in getDeviceTokens reaches onGetFail.
                    callback.onGetSuccess(tokens);
                }

                protected void handleTokenList(TokenList tokenList) {
                    // A null response or null token list leaves the list empty but still calls
                    // onGetSuccess.
                    if (tokenList != null && tokenList.getTokens() != null) {
                        AccountDb.getInstance().saveTokens(tokenList);
                        for (TokenList.Token token : tokenList.getTokens()) {
                            DeviceToken deviceToken = token.toDeviceToken();
                            tokens.add(deviceToken);
                        }
                    }
                    callback.onGetSuccess(tokens);
                }
            });
        }
    }

    /**
     * 发起请求 （隐私协议内容）
     */
    public static void requestLegalTerms(Context context, FragmentLegalTerms.LegalTermsCallback legalTermsCallback) {
        // The callback is stored in SdkState before the request starts, while LegalTermsObserver
        // is built from the context alone.
        SdkState.getInstance().setLegalTermsCallback(legalTermsCallback);
        ApiServiceManager2.fetchPrivacyState(context, new LegalTermsObserver(context));
    }

    /**
     * 存储当前登录的账号信息。
     *
     * @param context   上下文对象。
     * @param loginBean 登录成功后返回的用户信息对象。
     */
    public static void saveLoginAccount(final Context context, final LoginBean loginBean) {
        // Login info is stored in SdkState before the database query. finishLogin then runs from
        // onComplete or onError, so it runs once whichever way the query ends.
        SdkState.getInstance().saveLoginInfo(loginBean);

        AccountDb.getInstance().queryAccount(new Observer<AccountInfo>() {
            @Override
            public void onSubscribe(Disposable d) {
            }

            @Override
            public void onNext(AccountInfo account) {
                // onNext comes before onComplete, so deleting the found account's token is
                // requested before finishLogin saves the new account.
                handleAccount(account);
            }

            @Override
            public void onError(Throwable e) {
                finishLogin(context, loginBean);
            }

            @Override
            public void onComplete() {
                finishLogin(context, loginBean);
            }

            /**
             * 处理旧账号的token 通知服务器删除
             * @param account   数据库查询到的账号信息。
             */
            public void handleAccount(AccountInfo account) {
                // Only a record with a non-zero id has its token deleted on the server, and that
                // request uses the application context.
                if (account.getId() != 0) {
                    deleteTokenNoLoading(context.getApplicationContext(), account);
                }
            }
        });
    }

    /**
     * 处理登录成功的逻辑。
     *
     * @param context   上下文对象。
     * @param loginBean 登录成功后返回的用户信息对象。
     */
    public static void handleLoginSuccess(final Context context, final LoginBean loginBean) {
        // Only login type 0 qualifies, and only when now minus createTime exceeds the prompt
        // threshold. With a threshold of 300, createTime 1000 and now 1500, the duration of 500
        // qualifies. Status 2 then always shows the hint, status 1 shows it unless the local
        // preference is false (it defaults to true), and any other status shows nothing.
        int statusType = SdkState.getInstance().getStatus(); // 绑定类型
        boolean showBindHint = false;
        if (loginBean.getLoginType() == 0) {
            long duration = TimeUtil.now() - loginBean.getCreateTime();
            if (duration > SdkState.getInstance().getGuestBindPromptSeconds()) {
                // 大于绑定提示时间，按绑定类型决定是否弹窗
                if (statusType == 2) {
                    // 始终弹窗
                    showBindHint = true;
                } else if (statusType == 1) {
                    // 按本地设置决定是否弹窗
                    if (PreferenceUtil.getBoolean(context, "preference_param_show_bind_hint", true)) {
                        showBindHint = true;
                    }
                }
            }
        }
        if (showBindHint) {
            // The hint path stores the login in SdkState, updates the account row and opens
            // FragmentBindHint with the LoginBean and status type. It does not call
            // saveLoginAccount, so this method never reaches finishLogin or the login callback on
            // this path.
            SdkState.getInstance().saveLoginInfo(loginBean);

            AccountDb.getInstance().updateAccount(loginBean);
            SdkState.getInstance().setAdEnabled(false);
            // 拉起引导绑定弹窗
            Bundle bundle = new Bundle();
            bundle.putParcelable("bind_hint_loginbean", loginBean);
            bundle.putInt("bind_hint_type", statusType);
            Intent intent = ActivityLogin.getIntent(context, FragmentBindHint.class, bundle);
            context.startActivity(intent);
        } else {
            saveLoginAccount(context, loginBean);
        }
    }

    /**
     * 登录成功后的通知与上传
     *
     * @param context   上下文对象
     * @param loginBean 登录成功的用户信息
     */
    private static void finishLogin(Context context, LoginBean loginBean) {
        // The account is saved first. A LoginBean with isNewCreate 1 has both recorders' user data
        // cleared and its user type set before the uid is assigned to them.
        AccountDb.getInstance().saveAccount(loginBean);
        SdkState.getInstance().setAdEnabled(false);
        if (loginBean.getIsNewCreate() == 1) {
            EventRecorder.getInstance().clearUser(loginBean.getUid());
            EventRecorder.getAnalyticsInstance().clearUser(loginBean.getUid());
            EventRecorder.getInstance().setUserType(loginBean.getUid(), ConvertUtil.loginTypeName(loginBean.getLoginType()));
        }
        EventRecorder.getInstance().setUser(loginBean.getUid());
        EventRecorder.getAnalyticsInstance().setAnalyticsUser(loginBean.getUid());

        // context is cast to Activity, so this path requires an Activity context, and any other
        // Context type throws ClassCastException.
        ActivityResultRouter.onLoginComplete((Activity) context, loginBean.getUid());

        // The login callback is optional. When present, it receives the uid, the token and the
        // current device token.
        if (SdkState.getInstance().getLoginCallback() != null) {
            SdkState.getInstance().getLoginCallback().onLoginSuccess(loginBean.getUid(), loginBean.getToken(), SdkState.getInstance().getDeviceToken());
        }

        // Event syncing runs last and uses the application context.
        reportLoggedEvents(context.getApplicationContext(), loginBean.getUid(), loginBean.getToken());
    }

    /**
     * 读取本地已打过的事件，并通知服务端
     */
    private static void reportLoggedEvents(final Context context, final String userId, final String userToken) {
        // Both an empty stored list and a load failure send null onward, which uploadLoggedEvents
        // turns into an empty JSON array.
        ConfigCache.getInstance().loadLoggedEvents(context, new AsyncCallbacks.ResultCallback<List<String>>() {
            @Override
            public void onSuccess(List<String> loggedJson) {
                Logger2.info("---LoginAssistPlatform---loggedJson = " + loggedJson);

                if (loggedJson != null && !loggedJson.isEmpty()) {
                    uploadLoggedEvents(context, userId, userToken, loggedJson);
                } else {
                    uploadLoggedEvents(context, userId, userToken, null);
                }
            }

            @Override
            public void onFail(Throwable e) {
                Logger2.error("---LoginAssistPlatform---", e);
                uploadLoggedEvents(context, userId, userToken, null);
            }
        });
    }

    /**
     * 调用接口 通知服务端已经打点 并获取 未打点
     *
     * @param loggedEvents 已经打点 list
     */
    private static void uploadLoggedEvents(final Context context, String userId, String userToken, final List<String> loggedEvents) {
        // A null list is sent as "[]", and otherwise the names are serialized by JsonUtil.
        String loggedJson = loggedEvents == null ? "[]" : JsonUtil.toJson(loggedEvents);
        ApiServiceManager2.getEventLog(context, userId, userToken, loggedJson, new ApiCallback<EventLogGetBean>(context) {
            @Override
            protected void onSuccess(EventLogGetBean eventLogGetBean) {
                handleEventLog(eventLogGetBean);
            }

            @Override
            protected String setTag() {
                return context.toString();
            }

            @Override
            protected void onError(int code, String errorMsg) {
                // A failed request is only logged, and the locally stored list stays unchanged.
                Logger2.error("---GameObserver---onError " + code + " : " + errorMsg);
            }

            protected void handleEventLog(EventLogGetBean eventLogGetBean) {
                // 成功 处理未打点事件
                if (eventLogGetBean != null) {
                    Logger2.info("---GameObserver---onSuccess : " + eventLogGetBean);

                    // The server answers with events not yet logged. Each entry with a non-empty
                    // name goes to both recorders and is appended to the names already stored.
                    // With stored ["a"] and a reply holding "b" plus an entry with an empty name,
                    // only "b" is recorded and ["a", "b"] is saved. An empty or null reply saves
                    // nothing.
                    List<EventLogGetBean.UnLoggedEvent> unLoggedEvents = eventLogGetBean.getEventsUnLogged();
                    if (unLoggedEvents != null && unLoggedEvents.size() > 0) {
                        // 记录本地已经打过的
                        List<String> currentLoggedEvents = new ArrayList<>();
                        if (loggedEvents != null && !loggedEvents.isEmpty()) {
                            currentLoggedEvents.addAll(loggedEvents);
                        }
                        for (EventLogGetBean.UnLoggedEvent unLoggedEvent : unLoggedEvents) {
                            if (unLoggedEvent != null && !TextUtils.isEmpty(unLoggedEvent.getEventName())) {
                                EventRecorder.getAnalyticsInstance().recordEvent(unLoggedEvent.getEventName(), unLoggedEvent.getEventValue());
                                EventRecorder.getInstance().recordEventForRecord(unLoggedEvent.getEventName(), unLoggedEvent.getEventValueForRecord());
                                // 记录本地当前通知过的数据
                                currentLoggedEvents.add(unLoggedEvent.getEventName());
                            }
                        }

                        // 保存本地 json
                        updateLoggedEvents(context, currentLoggedEvents);
                    }
                }
            }

        });
    }

    /**
     * 保存已经向服务端推送过的事件列表
     *
     * @param context 上下文对象
     * @param events  需要保存的事件列表
     */
    private static void updateLoggedEvents(Context context, List<String> events) {
        Logger2.info("---LoginAssistPlatform---updateLoggedEvents loggedEvents " + events);
        // Receives the full merged list built in uploadLoggedEvents, not just the newly recorded
        // names.
        ConfigCache.getInstance().saveLoggedEvents(context, events);
    }

    /**
     * 删除 token (不显示 loading)
     *
     * @param context 上下文对象
     * @param account 需要删除的账号信息
     */
    private static void deleteTokenNoLoading(Context context, AccountInfo account) {
        // The deletion runs without waiting for its outcome. Success and error are both only
        // logged, and nothing in this flow depends on the result.
        ApiServiceManager2.tokenDeleteAsync(context, account.getToken(), account.getUid(), new ApiCallback<Object>(context) {
            @Override
            protected String setTag() {
                return context.toString();
            }

            @Override
            protected void onError(int code, String errorMsg) {
                Logger2.error("---LoginAssistPlatform---tokenDeleteNoLoading error: code:" + code + "errorMsg:" + errorMsg);
            }

            @Override
            protected void onSuccess(Object o) {
                Logger2.info("---LoginAssistPlatform---tokenDeleteNoLoading onSuccess");
            }
        });
    }

    /**
     * 处理「新游客」登录结果：清空账号数据并保存新账号，然后通知登出回调。
     */
    public static void handleNewGuest(Context context, LoginBean loginBean) {
        // 清空所有账号关联信息
        AccountDb.getInstance().clearAll();

        // After every account is cleared, only the new guest account is saved. SdkState is then
        // reset for logout, and both recorders start afresh for the new uid.
        AccountDb.getInstance().saveAccount(loginBean);
        SdkState.getInstance().setAdEnabled(false);
        SdkState.getInstance().clearForLogout();

        EventRecorder.getInstance().clearUser(loginBean.getUid());
        EventRecorder.getAnalyticsInstance().clearUser(loginBean.getUid());
        EventRecorder.getInstance().setUserType(loginBean.getUid(), ConvertUtil.loginTypeName(loginBean.getLoginType()));

        // This path ends by reporting a logout with reason "new_guest" rather than a login
        // success, and the login callback is not called here.
        if (SdkState.getInstance().getLogoutCallback() != null) {
            SdkState.getInstance().getLogoutCallback()
                    .onLogoutSuccess("new_guest");
        }
    }

    /**
     * 启动账号恢复界面
     */
    public static void startAccountRecovery(Context context, LoginBean loginBean) {
        // The recovery page receives the hint text, uid and token under three recovery_account
        // keys.
        Bundle bundle = new Bundle();
        bundle.putString("recovery_account_hint_text", loginBean.getRecoverExpireMessage());
        bundle.putString("recovery_account_uid", loginBean.getUid());
        bundle.putString("recovery_account_token", loginBean.getToken());
        Intent intent = ActivityLogin.getIntent(context, FragmentAccountRecovery.class, bundle);
        context.startActivity(intent);
    }
}
