package com.wellevia.global.core.bean;

/**
 * Whether the account has a guest login: exist is 1 when it has.
 */
public class GuestCodeExist {
    private int exist;

    public int getExist() {
        return exist;
    }
}
