/*
 * Base for screens that verify a phone number or email address, either to log in or to bind an
 * account. onInitData reads the mode and target from the previous fragment's bundle, and it must
 * run before the title, input and event helpers, since they all branch on mIsLogin and verifyType.
 * Subclasses wire their views through initInputView, record the confirm click with
 * recordClickSure, and hand LoginObserver to their requests. A successful result goes to the
 * listener held in SdkState, and then the fragment closes.
 */
package com.wellevia.global.core.ui.base;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.wellevia.global.core.web.utils.ResourceUtils;
import com.wellevia.global.base.log.Logger2;
import com.wellevia.global.base.util.ToastUtil;
import com.wellevia.global.base.ui.view.SdkHeadTitleView;
import com.wellevia.global.core.store.SdkState;
import com.wellevia.global.core.bean.LoginBean;
import com.wellevia.global.core.bean.UserInfo;
import com.wellevia.global.core.moudle.record.EventRecorder;
import com.wellevia.global.core.net.callback.base.ApiCallback2;
import com.wellevia.global.core.utils.UiUtils;

public abstract class BasePhoneLoginOrBindFragment extends BaseLanguageFragment {
    protected String phoneNumber;
    protected String countryCode;
    protected String emailAccount;
    /**
     * 8 means email and 7 means phone, matching the login types in BaseLoginFragment. It stays 0
     * when the bundle has neither target.
     */
    protected int verifyType;
    protected boolean mIsLogin;

    @Override
    protected void onInitData() {
        Bundle bundle = getPreviousBundle();
        // A missing flag means login mode, so bind mode must be requested explicitly with false.
        mIsLogin = bundle.getBoolean("fragment_phone_is_login", true);
        phoneNumber = bundle.getString("phone_number");
        countryCode = bundle.getString("country_code");
        emailAccount = bundle.getString("phone_email");
        // Email wins when present. For example, a bundle with an email, a phone and a country code
        // gives 8. Phone mode needs both the number and the country code.
        if (!TextUtils.isEmpty(emailAccount)) {
            verifyType = 8;
            Logger2.info(TAG + "email mode email=" + emailAccount);
        } else if (!TextUtils.isEmpty(phoneNumber) && !TextUtils.isEmpty(countryCode)) {
            verifyType = 7;
            Logger2.info(TAG + "phone mode phoneNumber = " + phoneNumber + " countryCode=" + countryCode);
        } else {
            Logger2.error(TAG + " phoneNumber = " + phoneNumber + " countryCode=" + countryCode + " email=" + emailAccount);
            // With no usable target the fragment navigates back with verifyType left at 0.
            goBack(getPreviousBundle());
        }
    }

    /**
     * When no listener is registered in SdkState, the fragment still finishes, and the bean is
     * simply dropped.
     */
    protected void callSuccess(final LoginBean bean) {
        if (SdkState.getInstance().getPhoneResultListener() != null) {
            SdkState.getInstance().getPhoneResultListener().onSuccess(bean);
        }
        finishSelf();
    }

    /**
     * 设置头部view信息
     */
    protected void setTitleView(SdkHeadTitleView baseHeadTitle) {
        // Any verifyType other than 8 gets a phone title, so the title depends only on the mode
        // and whether email is in use.
        if (mIsLogin) {
            //登录
            baseHeadTitle.setTitleText(ResourceUtils.getString(mActivity,
                    (verifyType == 8) ? "global_lib_email_login" : "global_lib_phone_pwd_login"));
        } else {
            //绑定
            baseHeadTitle.setTitleText(ResourceUtils.getString(mActivity,
                    (verifyType == 8) ? "global_lib_email_bind" : "global_lib_phone_bind"));
        }
        baseHeadTitle.setLeftVisibility(View.VISIBLE);
        baseHeadTitle.setClickHeadListener(new SdkHeadTitleView.ClickHeadListener() {
            @Override
            public void clickNavBack() {
                goBack(getPreviousBundle());
            }

            @Override
            public void clickNavClose() {
            }
        });
    }

    /**
     * Shows the title, the number and the input's hint; confirm stays off while the input is empty.
     */
    protected void initInputView(SdkHeadTitleView headTitle, TextView number, final EditText input, String hint, final Button confirm) {
        setTitleView(headTitle);
        number.setText(countryCode + " " + phoneNumber);
        staticResUpdate(input, hint, true);
        staticResUpdate(confirm, "global_lib_alert_ok");
        // Confirm starts disabled and is re-evaluated on every edit.
        UiUtils.setConfirmButtonEnabled(mActivity, confirm, false);
        input.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The text is trimmed first, so input made only of spaces, such as "  ", keeps
                // confirm disabled.
                UiUtils.setConfirmButtonEnabled(mActivity, confirm, !TextUtils.isEmpty(s.toString().trim()));
            }
        });
    }

    protected void recordClickSure() {
        if (mIsLogin) {
            if (verifyType == 8) {
                EventRecorder.getInstance().recordEvent("clickLoginButtonOnEmailLoginView", null);
            } else {
                EventRecorder.getInstance().recordPhoneLoginClick();
            }
        } else {
            // For email binding, the event needs the current user's uid, so nothing is recorded
            // when SdkState has no UserInfo.
            if (verifyType == 8) {
                UserInfo userInfo = SdkState.getInstance().getUserInfo();
                if (userInfo != null) {
                    EventRecorder.getInstance().recordEvent("clickLoginButtonOnEmailBindingView", userInfo.getUid());
                }
            } else {
                EventRecorder.getInstance().recordPhoneBindClick();
            }
        }
    }

    /**
     * An inner class, so its callbacks read the enclosing fragment's current mIsLogin, verifyType
     * and mActivity.
     */
    public class LoginObserver extends ApiCallback2<LoginBean> {

        public LoginObserver(Context context) {
            super(context);
        }

        @Override
        protected String setTag() {
            return BasePhoneLoginOrBindFragment.this.toString();
        }

        @Override
        protected void onError(int code, String errorMsg) {
            Logger2.error("verifyType=" + verifyType + "FragmentPhoneVerifyCode login or bind error: code:" + code + "  errorMsg:" + errorMsg);
            // Only code -1 shows a toast. Failures are recorded only in login mode; bind errors
            // are just logged.
            if (code == -1) {
                ToastUtil.show(ResourceUtils.getString(mActivity, "global_lib_warm_prompt_hint"));
            }
            if (mIsLogin) {
                EventRecorder.getInstance().recordLoginFail(verifyType == 8 ? "email" : "phone",
                        "user", code + ":" + errorMsg);
            }
        }

        @Override
        protected void onSuccess(final LoginBean bean) {
            // The success event is skipped for bind mode and for accounts pending recovery (flag
            // 1), but callSuccess runs in every case.
            if (mIsLogin && bean.getClientDeleted() != 1) {
                //登录并且不需要恢复
                EventRecorder.getInstance().recordLoginSuccess(verifyType == 8 ? "email" : "phone", bean.getUid(), "user");
            }
            callSuccess(bean);
        }
    }
}
