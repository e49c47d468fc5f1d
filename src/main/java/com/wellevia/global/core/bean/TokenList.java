package com.wellevia.global.core.bean;

import java.util.List;

/**
 * The accounts that logged in on a device.
 */
public class TokenList {
    public static class Token {
    }

    private List<Token> tokens;

    public List<Token> getTokens() {
        return tokens;
    }
}
