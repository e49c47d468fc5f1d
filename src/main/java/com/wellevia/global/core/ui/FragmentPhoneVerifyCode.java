package com.wellevia.global.core.ui;

import android.content.Context;
import android.widget.TextView;

import com.wellevia.global.base.annotaion.ViewMapping;
import com.wellevia.global.core.ui.base.BaseLanguageFragment;

/**
 * Enters the SMS code sent to the phone number its arguments give.
 */
public class FragmentPhoneVerifyCode extends BaseLanguageFragment {
    @ViewMapping(str_ID = "global_phone_next_number", type = "id")
    TextView mNumber;

    @Override
    protected String getLayoutId() {
        return "global_fragment_phone_next";
    }

    @Override
    protected void onInitView() {
        mNumber.setText(getPreviousBundle().getString("country_code") + " " + getPreviousBundle().getString("phone_number"));
    }

    @Override
    protected void refreshViewForLanguageChanged(Context context) {
    }
}
