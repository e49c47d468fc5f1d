package com.wellevia.global.core.ui;

import com.wellevia.global.core.bean.LoginBean;

/**
 * Names the listener type that SdkState holds for the phone screens.
 */
public class FragmentPhone {
    public interface PhoneResultListener {
        void onCancel();

        void onSuccess(LoginBean bean);
    }
}
