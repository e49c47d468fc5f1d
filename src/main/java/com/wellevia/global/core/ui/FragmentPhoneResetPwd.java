/*
 * Lets a signed-in user set or change the account password after proving ownership with a code.
 * The code goes by SMS to the stored phone number, or by email for accounts of type "8".
 * onInitData reads the user from SdkState and picks verifyType 7 (phone) or 8 (email). That choice
 * then drives the code hint, which request clickGetSms makes and which password call the confirm
 * button sends. A successful code request starts a 60-second countdown on the get-code button and
 * stamps ActivityPhone.smsSendTimeStamp, the stamp the phone login screen checks. Confirm is
 * enabled only while all three fields hold text, and a successful save marks the user as having a
 * password and goes back.
 */
package com.wellevia.global.core.ui;

import android.content.Context;
import android.graphics.Typeface;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.wellevia.global.base.res.ResourceUtil;
import com.wellevia.global.base.annotaion.ViewMapping;
import com.wellevia.global.base.util.ToastUtil;
import com.wellevia.global.base.util.FastClickUtil;
import com.wellevia.global.base.util.EncryptUtil;
import com.wellevia.global.base.util.LogUtil;
import com.wellevia.global.base.util.PasswordUtil;
import com.wellevia.global.base.ui.view.SdkHeadTitleView;
import com.wellevia.global.core.store.SdkState;
import com.wellevia.global.core.bean.EmailBean;
import com.wellevia.global.core.bean.UserInfo;
import com.wellevia.global.core.moudle.record.EventRecorder;
import com.wellevia.global.core.net.ApiServiceManager2;
import com.wellevia.global.core.net.callback.base.ApiCallback2;
import com.wellevia.global.core.ui.base.BaseLanguageFragment;
import com.wellevia.global.core.utils.UiUtils;

public class FragmentPhoneResetPwd extends BaseLanguageFragment {
    public static final String TAG = "--FragmentPhoneResetPwd--";
    @ViewMapping(str_ID = "global_nav_bar_reset_phone_pwd", type = "id")
    SdkHeadTitleView mGlobalNavBarResetPwd;
    @ViewMapping(str_ID = "global_btn_reset_get_sms", type = "id")
    Button mGlobalBtnGetVc;
    @ViewMapping(str_ID = "global_btn_pwd_reset_confirm", type = "id")
    Button mGlobalBtnConfirm;
    @ViewMapping(str_ID = "global_reset_vc_code", type = "id")
    EditText mGlobalVcExt;
    @ViewMapping(str_ID = "global_reset_pwd", type = "id")
    EditText mGlobalPwdExt;
    @ViewMapping(str_ID = "global_reset_pwd_confirm", type = "id")
    EditText mGlobalPwdConfirmExt;
    UserInfo mUserInfo;
    String phoneNumber;
    String countryCode;
    /**
     * Email value from a successful email code request; setEmailPwd is sent this value, so it
     * stays null until clickGetSms succeeds in email mode.
     */
    String enCodeEmail;
    /**
     * 7 for phone verification, 8 for email; set in onInitData and read when building the hint and
     * choosing API calls.
     */
    protected int verifyType;

    /**
     * Counts 60 s in 1 s steps on the get-code button, showing whole seconds left; for example,
     * 42,300 ms remaining shows "42 s". The getActivity checks keep ticks and the finish from
     * touching views once the fragment has no activity.
     */
    private CountDownTimer mCountTimer = new CountDownTimer(60 * 1000, 1000) {
        @Override
        public void onTick(long millisUntilFinished) {
            if (getActivity() != null) {
                mGlobalBtnGetVc.setText((millisUntilFinished / 1000) + " s");
            }
        }

        @Override
        public void onFinish() {
            // 恢复时间显示
            if (getActivity() != null) {
                restoreTimeView();
            }
        }
    };

    @Override
    protected String getLayoutId() {
        return "global_fragment_reset_phone_pwd";
    }

    @Override
    protected void refreshViewForLanguageChanged(Context context) {

    }

    @Override
    public void onDestroy() {
        // A running countdown would otherwise keep this screen until it ends.
        mCountTimer.cancel();
        super.onDestroy();
    }

    @Override
    protected void onInitView() {
        super.onInitView();
        staticResUpdate(mGlobalVcExt, "global_lib_phone_verify_code_hint", true);
        // Overrides the phone hint set just above with the email hint when verifyType is 8; this
        // order lets the email text win.
        mGlobalVcExt.setHint(ResourceUtil.getString(mActivity, (verifyType == 8 ? "global_lib_email_verify_code_hint" : "global_lib_phone_verify_code_hint")));
        staticResUpdate(mGlobalPwdExt, "global_lib_phone_input_pwd_rule_hint", true);
        staticResUpdate(mGlobalPwdConfirmExt, "global_lib_phone_input_pwd_again_hint", true);
        staticResUpdate(mGlobalBtnGetVc, "global_lib_phone_get_sms");
        staticResUpdate(mGlobalBtnConfirm, "global_lib_alert_ok");
        mGlobalPwdExt.setTypeface(Typeface.DEFAULT);
        mGlobalPwdConfirmExt.setTypeface(Typeface.DEFAULT);
        // Relies on mUserInfo from onInitData: passwordExist 1 gives the change-password title,
        // any other value the set-password title.
        mGlobalNavBarResetPwd.setTitleText(ResourceUtil.getString(mActivity, (mUserInfo.getPasswordExist() == 1) ? "global_lib_change_pwd_title" : "global_lib_set_pwd_title"));
        mGlobalNavBarResetPwd.setLeftVisibility(View.VISIBLE);

        initOnClickAction();
    }

    private void initOnClickAction() {
        mGlobalNavBarResetPwd.setClickHeadListener(new SdkHeadTitleView.ClickHeadListener() {
            @Override
            public void clickNavBack() {
                // Back returns with the bundle this screen was opened with.
                goBack(getPreviousBundle());
            }

            @Override
            public void clickNavClose() {

            }
        });

        mGlobalBtnGetVc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickGetSms();
            }
        });

        mGlobalBtnConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final String newPwd = mGlobalPwdExt.getText().toString().trim();
                String newPwdConfirm = mGlobalPwdConfirmExt.getText().toString().trim();
                // Checks run in order: first the password rule, then the match with the
                // confirmation. Only then is the code read and the password encrypted with the
                // SdkState region. An empty encryption result is only logged, and no request is
                // sent.
                if (!PasswordUtil.isValid(newPwd)) {
                    ToastUtil.show(ResourceUtil.getString(mActivity,"global_lib_phone_input_pwd_rule_hint"));
                } else if (!newPwd.equals(newPwdConfirm)) {
                    ToastUtil.show(ResourceUtil.getString(mActivity,"global_lib_set_pwd_not_match_hint"));
                } else {
                    final String inputVcCode = mGlobalVcExt.getText().toString().trim();
                    String enCodePwd = EncryptUtil.encrypt(newPwd, SdkState.getInstance().getRegion());
                    if (TextUtils.isEmpty(enCodePwd)) {
                        LogUtil.error(TAG + "encryptByRSA error");
                    } else {
                        // The reset click is recorded before the request, so it is counted
                        // whatever the server answers.
                        EventRecorder.getInstance().recordPwdResetClick(mUserInfo.getUid());
                        ApiCallback2<Object> callback = new ApiCallback2<Object>(mActivity) {
                            @Override
                            protected String setTag() {
                                return FragmentPhoneResetPwd.this.toString();
                            }

                            @Override
                            protected void onError(int errorCode, String msg) {
                                LogUtil.error("---UIObserver---   setPassWord error: code:" + errorCode + "  errorMsg:" + msg);


                                // Only error code -1 gets a toast, and it reuses the SMS send
                                // error text.
                                if (errorCode == -1) {
                                    ToastUtil.show(ResourceUtil.getString(mActivity, "global_lib_phone_sms_send_error"));
                                }

                            }

                            @Override
                            protected void onSuccess(Object data) {

                                ToastUtil.show(ResourceUtil.getString(mActivity,"global_lib_set_pwd_suc"));
                                // Updates the shared user object, so this screen shows the
                                // change-password title the next time it opens.
                                mUserInfo.setPasswordExist(1);
                                goBack(getPreviousBundle());
                            }

                        };

                        // Email mode sends the email value saved from the code request; phone mode
                        // sends the number and country code from the user info.
                        if (verifyType == 8) {
                            ApiServiceManager2.setEmailPwd(mActivity, enCodeEmail, inputVcCode, enCodePwd, callback);
                        } else {
                            ApiServiceManager2.setPhonePwd(mActivity, phoneNumber, countryCode, inputVcCode, enCodePwd, callback);
                        }
                    }
                }
            }
        });

        ResetTextWatcher watcher = new ResetTextWatcher();
        mGlobalVcExt.addTextChangedListener(watcher);
        mGlobalPwdExt.addTextChangedListener(watcher);
        mGlobalPwdConfirmExt.addTextChangedListener(watcher);
        // Starts not clickable; after that, checkConfirmStatus runs on every edit of the three
        // fields and sets the button state through UiUtils.
        mGlobalBtnConfirm.setClickable(false);
    }

    @Override
    protected void onInitData() {
        mUserInfo = SdkState.getInstance().getUserInfo();
        // Without a user there is nothing to verify, so goBack is called and the return skips the
        // mode checks.
        if (mUserInfo == null) {
            LogUtil.error(TAG + "userinfo is null, it's unexpected status");
            goBack(getPreviousBundle());
            return;
        }
        phoneNumber = mUserInfo.getPhoneNumber();
        countryCode = mUserInfo.getCountryCode();
        // Phone wins whenever both number and country code are present, even for an email-type
        // user; type "8" is used only when either is missing. Any other user gets goBack.
        if (!TextUtils.isEmpty(phoneNumber) && !TextUtils.isEmpty(countryCode)) {
            verifyType = 7;
            LogUtil.info(TAG + "phone mode phoneNumber = " + phoneNumber + " countryCode=" + countryCode);
        } else if (mUserInfo.getType().equals("8")) {
            verifyType = 8;
        } else {
            LogUtil.error(TAG + " phoneNumber = " + phoneNumber + " countryCode=" + countryCode + " mUserInfo.getType()=" + mUserInfo.getType());
            goBack(getPreviousBundle());
        }
    }

    /**
     * Called when the countdown ends: the button now offers a retry and is enabled again.
     */
    private void restoreTimeView() {
        mGlobalBtnGetVc.setText(ResourceUtil.getString(mActivity,"global_lib_retry"));
        UiUtils.setSmsButtonEnabled(mActivity, mGlobalBtnGetVc, true);
    }

    /**
     * 请求验证码
     * <p>
     */
    private void clickGetSms() {
        // A repeated tap caught by FastClickUtil under the key clickGetSms is dropped without a
        // request.
        if (FastClickUtil.check("clickGetSms")) {
            return;
        }
        ApiCallback2<Object> callback = new ApiCallback2<Object>(mActivity) {
            @Override
            protected String setTag() {
                return FragmentPhoneResetPwd.this.toString();
            }

            @Override
            protected void onError(int errorCode, String msg) {
                LogUtil.error("---UIObserver---   clickGetSms error: code:" + errorCode + "  errorMsg:" + msg);

                if (errorCode == -1) {
                    ToastUtil.show(ResourceUtil.getString(mActivity,"global_lib_phone_sms_send_error"));
                }

            }

            @Override
            protected void onSuccess(Object data) {
                ToastUtil.show(ResourceUtil.getString(mActivity,"global_lib_phone_sms_send_success"));
                // On success the countdown starts and the shared stamp is set, so the login
                // screen's 60-second check applies. The button stays disabled until onFinish
                // enables it again.
                mCountTimer.start();
                ActivityPhone.smsSendTimeStamp = System.nanoTime();
                UiUtils.setSmsButtonEnabled(mActivity, mGlobalBtnGetVc, false);
                // Only email mode reads the result, and only when it is an EmailBean.
                if (verifyType == 8 && data instanceof EmailBean) {
                    enCodeEmail = ((EmailBean) data).getEmail();
                    LogUtil.info("---UIObserver---   get encodeEmail" + enCodeEmail);
                }
            }
        };
        if (verifyType == 8) {
            // Email mode asks for the code with the user's uid and token instead of an address.
            ApiServiceManager2.getEmailCodeWithToken(mActivity, mUserInfo.getUid(), mUserInfo.getToken(), (com.wellevia.global.base.net.callback.HttpCallback) callback);
        } else {
            ApiServiceManager2.getSmsCode(mActivity, phoneNumber, countryCode, callback);
        }

    }

    /**
     * True only when all three trimmed fields are non-empty, so spaces alone keep confirm
     * disabled; the values themselves are checked on the confirm click.
     */
    private void checkConfirmStatus() {
        boolean isEnabled = !TextUtils.isEmpty(mGlobalVcExt.getText().toString().trim())
                && !TextUtils.isEmpty(mGlobalPwdExt.getText().toString().trim())
                && !TextUtils.isEmpty(mGlobalPwdConfirmExt.getText().toString().trim());
        UiUtils.setConfirmButtonEnabled(mActivity, mGlobalBtnConfirm, isEnabled);
    }

    /**
     * One instance is shared by the three fields; only afterTextChanged acts, rechecking the
     * confirm button.
     */
    class ResetTextWatcher implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            checkConfirmStatus();
        }
    }



}
