package com.wellevia.global.core.bean;

/**
 * Whether the account has a share code: exist is 1 when it has.
 */
public class ShareCodeExit {
    private int exist;

    public int getExist() {
        return exist;
    }
}
