/*
 * Reads a password for the phone number and country code the base class holds, encrypts it with
 * the SDK's region, and sends a password login whose result goes to a LoginObserver. The number
 * view, input, hint name and confirm button go to the base class's initInputView before the click
 * handler is set.
 */
package com.wellevia.global.core.ui;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.wellevia.global.base.annotaion.ViewMapping;
import com.wellevia.global.base.ui.view.SdkHeadTitleView;
import com.wellevia.global.base.util.EncryptUtil;
import com.wellevia.global.base.util.LogUtil;
import com.wellevia.global.core.net.ApiServiceManager2;
import com.wellevia.global.core.store.SdkState;
import com.wellevia.global.core.ui.base.BasePhoneLoginOrBindFragment;

/**
 * Logs in with the password of the phone number its arguments give.
 */
public class FragmentPhoneLoginPwd extends BasePhoneLoginOrBindFragment {
    @ViewMapping(str_ID = "global_nav_bar_phone_login_pwd", type = "id")
    SdkHeadTitleView mGlobalNavBarLoginPwd;
    @ViewMapping(str_ID = "global_phone_login_pwd_number", type = "id")
    TextView mNumber;
    @ViewMapping(str_ID = "global_phone_login_pwd_edit", type = "id")
    EditText mGlobalPwdExt;
    @ViewMapping(str_ID = "global_btn_phone_login_pwd_confirm", type = "id")
    Button mGlobalBtnConfirm;

    @Override
    protected String getLayoutId() {
        return "global_fragment_phone_login_pwd";
    }

    @Override
    protected void onInitView() {
        initInputView(mGlobalNavBarLoginPwd, mNumber, mGlobalPwdExt, "global_lib_phone_input_pwd_hint", mGlobalBtnConfirm);
        mGlobalBtnConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Recorded on every tap, before the password is encrypted or sent.
                recordClickSure();
                // Encrypted as FragmentPhoneResetPwd does; an empty result sends nothing.
                String enCodePwd = EncryptUtil.encrypt(mGlobalPwdExt.getText().toString().trim(), SdkState.getInstance().getRegion());
                // isEmpty treats both null and an empty string as a failed encryption, so in
                // either case the tap only logs.
                if (TextUtils.isEmpty(enCodePwd)) {
                    LogUtil.error(TAG + "encryptByRSA error");
                } else {
                    // The encrypted value, not the typed text, goes to the backend, with a new
                    // observer for each tap.
                    ApiServiceManager2.phoneLoginByPwd(mActivity, phoneNumber, countryCode, enCodePwd, new LoginObserver(mActivity));
                }
            }
        });
    }

    @Override
    protected void refreshViewForLanguageChanged(Context context) {
    }
}
