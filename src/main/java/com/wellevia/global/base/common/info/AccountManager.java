package com.wellevia.global.base.common.info;

import com.wellevia.global.core.store.SdkState;

/**
 * The account the SDK works for now, as SdkState holds it.
 */
public class AccountManager {
    private static final AccountManager INSTANCE = new AccountManager();

    public static AccountManager getInstance() {
        return INSTANCE;
    }

    public String getAccountId() {
        return SdkState.getInstance().getAccountId();
    }
}
