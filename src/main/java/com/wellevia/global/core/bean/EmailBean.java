package com.wellevia.global.core.bean;

/**
 * Where the backend sent an email code.
 */
public class EmailBean {
    private String email;

    public String getEmail() {
        return email;
    }
}
