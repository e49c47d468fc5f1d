/*
 * The confirm tap and the optional send both use the inherited phoneNumber and countryCode. The
 * inherited mIsLogin flag picks a login or a bind, and both report to a new LoginObserver. A
 * successful send shows a toast and stamps ActivityPhone.smsSendTimeStamp, which the phone screens
 * read for their wait.
 */
package com.wellevia.global.core.ui;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.wellevia.global.base.annotaion.ViewMapping;
import com.wellevia.global.base.res.ResourceUtil;
import com.wellevia.global.base.ui.view.SdkHeadTitleView;
import com.wellevia.global.base.util.LogUtil;
import com.wellevia.global.base.util.ToastUtil;
import com.wellevia.global.core.bean.UserInfo;
import com.wellevia.global.core.net.ApiServiceManager2;
import com.wellevia.global.core.net.callback.base.ApiCallback2;
import com.wellevia.global.core.store.SdkState;
import com.wellevia.global.core.ui.base.BasePhoneLoginOrBindFragment;

/**
 * Enters the SMS code sent to the phone number its arguments give, then logs in with it, or binds the number to
 * the current account. When its arguments carry is_send_code, it gets the code sent first.
 */
public class FragmentPhoneVerifyCode extends BasePhoneLoginOrBindFragment {
    @ViewMapping(str_ID = "global_nav_bar_phone_verify_code", type = "id")
    SdkHeadTitleView mGlobalNavBarVerifyCode;
    @ViewMapping(str_ID = "global_phone_verify_code_number", type = "id")
    TextView mNumber;
    @ViewMapping(str_ID = "global_phone_verify_code_edit", type = "id")
    EditText mGlobalVcExt;
    @ViewMapping(str_ID = "global_btn_phone_verify_code_confirm", type = "id")
    Button mGlobalBtnConfirm;

    @Override
    protected String getLayoutId() {
        return "global_fragment_phone_verify_code";
    }

    @Override
    protected void onInitView() {
        initInputView(mGlobalNavBarVerifyCode, mNumber, mGlobalVcExt, "global_lib_phone_verify_code_hint", mGlobalBtnConfirm);
        mGlobalBtnConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Recorded on each tap, whichever request follows.
                recordClickSure();
                // Trimmed of surrounding spaces before it is sent.
                String smsCode = mGlobalVcExt.getText().toString().trim();
                if (mIsLogin) {
                    ApiServiceManager2.phoneLogin(mActivity, phoneNumber, countryCode, smsCode, new LoginObserver(mActivity));
                } else {
                    // Binding needs the signed-in account's uid and token, read from SdkState at
                    // the moment of the tap.
                    UserInfo userInfo = SdkState.getInstance().getUserInfo();
                    ApiServiceManager2.phoneBind(mActivity, userInfo.getUid(), userInfo.getToken(), phoneNumber, countryCode,
                            smsCode, new LoginObserver(mActivity));
                }
            }
        });
        // getBoolean yields false when the key is absent, so only callers that set it to true
        // trigger a send.
        if (getPreviousBundle().getBoolean("is_send_code")) {
            sendSmsCode();
        }
    }

    private void sendSmsCode() {
        ApiServiceManager2.getSmsCode(mActivity, phoneNumber, countryCode, new ApiCallback2<Object>(mActivity) {
            @Override
            protected String setTag() {
                // The fragment's toString names this screen instance in ApiCallback2's failure
                // log.
                return FragmentPhoneVerifyCode.this.toString();
            }

            // This two-argument onError is a separate overload from ApiCallback2's
            // onError(Throwable), which logs with the tag instead.
            @Override
            protected void onError(int errorCode, String msg) {
                LogUtil.error("getSmsCode error: code:" + errorCode + "  errorMsg:" + msg);
                // Only error code -1 shows the failure toast; any other code is just logged.
                if (errorCode == -1) {
                    ToastUtil.show(ResourceUtil.getString(mActivity, "global_lib_phone_sms_send_error"));
                }
            }

            @Override
            protected void onSuccess(Object data) {
                ToastUtil.show(ResourceUtil.getString(mActivity, "global_lib_phone_sms_send_success"));
                // FragmentPhoneLoginMain waits 60 s after it before it asks again.
                ActivityPhone.smsSendTimeStamp = System.nanoTime();
            }
        });
    }

    @Override
    protected void refreshViewForLanguageChanged(Context context) {
    }
}
