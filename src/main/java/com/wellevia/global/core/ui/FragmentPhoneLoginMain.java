/*
 * Collects a phone number and country code, then sends the user into either phone login or phone
 * binding, a mode read once from the fragment arguments in onInitData. In login mode, the next
 * button first enforces a 60-second gap since the last code request. That gap is measured from
 * ActivityPhone.smsSendTimeStamp, which the reset-password screen also writes. The server is then
 * asked whether the number has a password, which opens the password screen or the
 * verification-code screen. In bind mode an SMS code is requested directly and the
 * verification-code screen follows. The country label is seeded from SdkState and later replaced
 * by the country picker's result, and backing out notifies any SdkState phone result listener of a
 * cancel.
 */
package com.wellevia.global.core.ui;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.wellevia.global.base.res.ResourceUtil;
import com.wellevia.global.base.annotaion.ViewMapping;
import com.wellevia.global.base.util.ToastUtil;
import com.wellevia.global.base.util.SkinUtil;
import com.wellevia.global.base.util.LogUtil;
import com.wellevia.global.base.ui.view.SdkHeadTitleView;
import com.wellevia.global.core.store.SdkState;
import com.wellevia.global.core.bean.PwdCheckResultBean;
import com.wellevia.global.core.moudle.record.EventRecorder;
import com.wellevia.global.core.net.ApiServiceManager2;
import com.wellevia.global.core.net.callback.base.ApiCallback2;
import com.wellevia.global.core.ui.base.BaseLanguageFragment;

/**
 * 手机登录/绑定界面 (主界面)
 */
public class FragmentPhoneLoginMain extends BaseLanguageFragment {

    private static final String TAG = "--FragmentPhoneLoginMain--";
    /**
     * Sub codes returned by checkPwdExist: 1 leads to code login, 2 to password login, and any
     * other value is only logged.
     */
    public static final int RESULT_CODE_PWD_NO_EXIST = 1;
    public static final int RESULT_CODE_PWD_EXIST = 2;
    @ViewMapping(str_ID = "global_view_country", type = "id")
    View mGlobalCountryView;
    @ViewMapping(str_ID = "global_edit_phone_lppm", type = "id")
    EditText mGlobalPhoneExt;
    @ViewMapping(str_ID = "global_phone_login_cc", type = "id")
    TextView mGlobalTvCC;
    @ViewMapping(str_ID = "global_btn_next", type = "id")
    Button mGlobalBtnNext;
    @ViewMapping(str_ID = "global_nav_bar_phone_main", type = "id")
    SdkHeadTitleView mGlobalNavBarMainPhone;
    @ViewMapping(str_ID = "global_phone_login_main_layout", type = "id")
    View mRootLayout;
    @ViewMapping(str_ID = "imageCc", type = "id")
    ImageView mImage;
    /**
     * True for login, false for binding; it picks the title, the skin, the next-button request and
     * which event variants are recorded. A bundle without the key yields true, but with no
     * arguments at all the field keeps its default false.
     */
    private boolean mIsLogin;

    @Override
    protected String getLayoutId() {
        return "global_fragment_login_phone_pwd_main";
    }

    @Override
    protected void onInitView() {
        super.onInitView();
        staticResUpdate(mGlobalPhoneExt, "global_lib_phone_input_new_hint", true);
        staticResUpdate(mGlobalBtnNext, "global_lib_next");

        // The country-code label is seeded from SdkState's default country code. A failure is
        // only logged, so the label keeps its layout text.
        try {
            mGlobalTvCC.setText(SdkState.getInstance().getDefaultCountryCode());
        } catch (Exception e) {
            LogUtil.info(e.getMessage());
        }
        // Only login mode gets the skinned look; bind mode keeps the layout's own colors and
        // images.
        if (mIsLogin) {
            mGlobalNavBarMainPhone.setTitleText(ResourceUtil.getString(mActivity, "global_lib_phone_pwd_login"));
            skinReplace();
        } else {
            mGlobalNavBarMainPhone.setTitleText(ResourceUtil.getString(mActivity, "global_lib_phone_bind"));
        }
        mGlobalNavBarMainPhone.setLeftVisibility(View.VISIBLE);
        initOnClickAction();
        recordOnViewOpen();
    }

    private void skinReplace() {
        mRootLayout.setBackground(SkinUtil.getDrawable(mActivity, "global_lib_login_bg_img", "global_lib_fragment_bg_png"));
        mGlobalPhoneExt.setHintTextColor(SkinUtil.getColor(mActivity, "global_lib_login_placeholder_color", "global_lib_primary_gray_text"));
        mGlobalTvCC.setTextColor(SkinUtil.getColor(mActivity, "global_lib_login_area_color", "global_lib_primary_black_text"));
        mGlobalBtnNext.setTextColor(SkinUtil.getColor(mActivity, "global_lib_login_next_color", "global_lib_primary_white"));
        mGlobalBtnNext.setBackground(SkinUtil.getDrawable(mActivity, "global_lib_login_next_img", "global_lib_btn_normal_selector"));
        mImage.setImageDrawable(SkinUtil.getDrawable(mActivity, "global_lib_login_pull_img", "global_lib_icon_drop_down"));

        ImageView mBackIc = mRootLayout.findViewById(ResourceUtil.getId(mActivity, "global_head_nav_back"));
        TextView mBackTv = mRootLayout.findViewById(ResourceUtil.getId(mActivity, "global_head_title"));
        mBackIc.setImageDrawable(SkinUtil.getDrawable(mActivity, "global_lib_login_return_img", "global_lib_icon_arrow_left"));
        mBackTv.setTextColor(SkinUtil.getColor(mActivity, "global_lib_login_title_color", "global_lib_primary_black_text"));

    }

    /**
     * Left empty, so the nav title set in onInitView is not re-read when the language changes.
     */
    @Override
    protected void refreshViewForLanguageChanged(Context context) {
    }

    private void initOnClickAction() {
        mGlobalBtnNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClickNext();
            }
        });

        mGlobalCountryView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                recordClickArea();
                // Opens the country picker with the bundle this screen received; the chosen code
                // comes back through onFragmentResult.
                switchFragment(FragmentPhoneCountry.class, getPreviousBundle());
            }
        });

        mGlobalNavBarMainPhone.setClickHeadListener(new SdkHeadTitleView.ClickHeadListener() {
            @Override
            public void clickNavBack() {
                goBackAndCallCancel();
            }

            @Override
            public void clickNavClose() {

            }
        });
    }


    @Override
    protected void onInitData() {
        Bundle bundle = getArguments();
        if (bundle != null) {
            mIsLogin = bundle.getBoolean("fragment_phone_is_login", true);
        }
    }

    /**
     * Both texts are trimmed, so a number made only of spaces counts as empty and shows the hint
     * toast instead of sending a request. The country code is not checked and is sent as
     * displayed.
     */
    private void onClickNext() {
        String number = mGlobalPhoneExt.getText().toString().trim();
        String countryCode = mGlobalTvCC.getText().toString().trim();
        if (TextUtils.isEmpty(number)) {
            ToastUtil.show(ResourceUtil.getString(mActivity, "global_lib_phone_num_empty_hint"));
        } else {

            if (mIsLogin) {
                goLogin(number, countryCode);
            } else {
                goBind(number, countryCode);
            }
        }
    }

    /**
     * Requests an SMS code for binding. Only error code -1 gets a toast here; other codes are only
     * logged. On success, the number, country code and mode are added to the received bundle for
     * FragmentPhoneVerifyCode.
     */
    private void goBind(final String phoneNum, final String countryCode) {
        ApiServiceManager2.getSmsCode(mActivity, phoneNum, countryCode, new ApiCallback2<Object>(mActivity) {
            @Override
            protected String setTag() {
                return FragmentPhoneLoginMain.this.toString();
            }

            @Override
            protected void onError(int errorCode, String msg) {
                LogUtil.error("clickGetSms error: code:" + errorCode + "  errorMsg:" + msg);
                if (errorCode == -1) {
                    ToastUtil.show(ResourceUtil.getString(mActivity, "global_lib_phone_sms_send_error"));
                }
            }

            @Override
            protected void onSuccess(Object data) {
                ToastUtil.show(ResourceUtil.getString(mActivity, "global_lib_phone_sms_send_success"));
                Bundle bundle = getPreviousBundle();
                bundle.putString("country_code", countryCode);
                bundle.putString("phone_number", phoneNum);
                bundle.putBoolean("fragment_phone_is_login", mIsLogin);
                switchFragment(FragmentPhoneVerifyCode.class, bundle);
            }
        });
    }

    private void goLogin(final String phoneNum, final String countryCode) {
        //请求频率
        long currentTime = System.nanoTime();
        // System.nanoTime minus the shared stamp, divided by 1,000,000, gives milliseconds, which
        // are compared with 60,000. Example: a code sent 45 s ago gives 45,000, so the
        // too-frequent toast shows and no request is made; after 61 s it gives 61,000 and the
        // password check runs.
        long relativeTime = (currentTime - ActivityPhone.smsSendTimeStamp) / 1000000;
        if (relativeTime >= 60 * 1000) {
            ApiServiceManager2.checkPwdExist(mActivity, phoneNum, countryCode, new ApiCallback2<PwdCheckResultBean>(mActivity) {
                @Override
                protected String setTag() {
                    return FragmentPhoneLoginMain.this.toString();
                }

                @Override
                protected void onError(int errorCode, String msg) {
                    LogUtil.error("checkPhonePwdExist error: code:" + errorCode + "  errorMsg:" + msg);
                    if (errorCode == -1) {
                        ToastUtil.show(ResourceUtil.getString(mActivity, "global_lib_warm_prompt_hint"));
                    }
                }

                @Override
                protected void onSuccess(PwdCheckResultBean resultBean) {
                    String eKey = SdkState.getInstance().getRegion();
                    Bundle bundle = getPreviousBundle();
                    bundle.putString("country_code", countryCode);
                    bundle.putString("phone_number", phoneNum);
                    bundle.putBoolean("fragment_phone_is_login", mIsLogin);
                    //如果是查询手机号密码验证码登录
                    if (resultBean.getSubCode() == RESULT_CODE_PWD_NO_EXIST || TextUtils.isEmpty(eKey)) {
                        // Reached when the number has no password or SdkState holds no region, so
                        // an empty region forces the code path even for sub code 2; is_send_code
                        // is set only on this branch.
                        bundle.putBoolean("is_send_code", true);
                        switchFragment(FragmentPhoneVerifyCode.class, bundle);
                    } else if (resultBean.getSubCode() == RESULT_CODE_PWD_EXIST) {
                        // Password login gets the same bundle, but without is_send_code.
                        switchFragment(FragmentPhoneLoginPwd.class, bundle);
                        LogUtil.error("---UIObserver---   checkPhonePwdExist code = " + resultBean.getSubCode());
                    } else {
                        LogUtil.error("---UIObserver---   checkPhonePwdExist unexpected code = " + resultBean.getSubCode());
                    }
                }
            }
            );
        } else {
            ToastUtil.show(ResourceUtil.getString(mActivity, "global_lib_vc_request_frequently_hint"));
            // relativeTime here is the time already elapsed in milliseconds, not the time left.
            LogUtil.info(TAG + "go verify fragment countDownLeft = " + relativeTime);
        }

    }

    @Override
    public void onBackPressed() {
        goBackAndCallCancel();
    }

    /**
     * Shared by the nav back arrow and the system back press. Bind mode shows a cancel toast
     * first; both modes then call goBack and, if SdkState holds a phone result listener, its
     * onCancel.
     */
    private void goBackAndCallCancel() {
        if (!mIsLogin) {
            ToastUtil.show(ResourceUtil.getString(mActivity, "global_lib_bind_cancel_hint"));
        }
        goBack();
        callCancel();
    }

    private void callCancel() {
        if (SdkState.getInstance().getPhoneResultListener() != null) {
            SdkState.getInstance().getPhoneResultListener().onCancel();
        }
    }


    @Override
    protected void onFragmentResult(Bundle bundle) {
        super.onFragmentResult(bundle);
        // Result from the country picker: a non-empty country_code replaces the label; otherwise
        // the label keeps its value and the case is logged.
        if (bundle != null) {
            String countryCode = bundle.getString("country_code");
            if (!TextUtils.isEmpty(countryCode)) {
                mGlobalTvCC.setText(countryCode);
            } else {
                LogUtil.info(TAG + "onFragmentResult countryCode is empty!");
            }

        }
    }


    /**
     * Sends the login or bind variant of the view-open event, chosen by mIsLogin.
     */
    private void recordOnViewOpen() {
        if (mIsLogin) {
            EventRecorder.getInstance().recordLoginViewOpen();
        } else {
            EventRecorder.getInstance().recordBindViewOpen();
        }
    }

    private void recordClickArea() {
        if (mIsLogin) {
            EventRecorder.getInstance().recordLoginAreaClick();
        } else {
            EventRecorder.getInstance().recordBindAreaClick();
        }
    }

    /**
     * Same login/bind split for the send-click event, and below for the confirm-click event.
     */
    private void recordClickSend() {
        if (mIsLogin) {
            EventRecorder.getInstance().recordLoginSendClick();
        } else {
            EventRecorder.getInstance().recordBindSendClick();
        }
    }

    private void recordClickSure() {
        if (mIsLogin) {
            EventRecorder.getInstance().recordLoginSureClick();
        } else {
            EventRecorder.getInstance().recordBindSureClick();
        }
    }

}
