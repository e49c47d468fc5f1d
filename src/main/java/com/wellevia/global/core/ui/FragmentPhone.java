package com.wellevia.global.core.ui;

/**
 * Names the listener type that SdkState holds for the phone screens.
 */
public class FragmentPhone {
    public interface PhoneResultListener {
        void onCancel();
    }
}
