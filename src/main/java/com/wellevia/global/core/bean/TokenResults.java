/*
 * Answers a token check with one TokenStatus per token, pairing the token with its user id, login
 * type and expiry flag.
 */
package com.wellevia.global.core.bean;

import java.util.List;

/**
 * Whether each token asked about has expired.
 */
public class TokenResults {
    public static class TokenStatus {
        /**
         * Reads false when unset, so a status missing this flag looks unexpired.
         */
        private boolean expire;
        private String token;
        private String userId;
        private int loginType;

        public boolean isExpire() {
            return expire;
        }

        public String getToken() {
            return token;
        }

        public String getUserId() {
            return userId;
        }

        public int getLoginType() {
            return loginType;
        }
    }

    private List<TokenStatus> userTokenList;

    public List<TokenStatus> getUserTokenList() {
        return userTokenList;
    }
}
