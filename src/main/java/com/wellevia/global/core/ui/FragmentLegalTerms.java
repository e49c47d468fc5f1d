package com.wellevia.global.core.ui;

/**
 * Names the listener type that SdkState holds for this screen.
 */
public class FragmentLegalTerms {
    public interface LegalTermsCallback {
    }
}
