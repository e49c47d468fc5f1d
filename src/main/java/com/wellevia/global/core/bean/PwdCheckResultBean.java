package com.wellevia.global.core.bean;

/**
 * Whether an account has a password.
 */
public class PwdCheckResultBean {
    private int subCode;

    public int getSubCode() {
        return subCode;
    }
}
