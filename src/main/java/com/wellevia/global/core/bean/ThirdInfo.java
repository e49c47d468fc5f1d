/*
 * Holds what a third-party sign-in returned: a generic id, auth token, name, email, avatar and
 * code usable for any platform, plus googleId, appleIdToken, twitterSecret and lineIdToken, each
 * of which applies to one named platform. It has only getters, so fields are set by reflection,
 * and any field a platform does not supply stays null.
 */
package com.wellevia.global.core.bean;

/**
 * A third-party account as its platform's login reported it.
 */
public class ThirdInfo {
    private String thirdId;
    private String thirdAuthToken;
    private String thirdUsername;
    private String thirdEmail;
    private String thirdAvatar;
    private String thirdCode;
    private String googleId;
    private String appleIdToken;
    private String twitterSecret;
    private String lineIdToken;

    public String getThirdId() {
        return thirdId;
    }

    public String getThirdAuthToken() {
        return thirdAuthToken;
    }

    public String getThirdUsername() {
        return thirdUsername;
    }

    public String getThirdEmail() {
        return thirdEmail;
    }

    public String getThirdAvatar() {
        return thirdAvatar;
    }

    public String getThirdCode() {
        return thirdCode;
    }

    public String getGoogleId() {
        return googleId;
    }

    public String getAppleIdToken() {
        return appleIdToken;
    }

    public String getTwitterSecret() {
        return twitterSecret;
    }

    public String getLineIdToken() {
        return lineIdToken;
    }
}
