/*
 * Keeps the logged-in user as a mutable object the SDK fills through setters. It mirrors LoginBean
 * but with different shapes: username becomes name, the int loginType becomes the String type, and
 * thirdUsers holds Strings instead of Integers. A copy from LoginBean therefore converts each
 * value; for example, loginType 3 becomes "3" and [1, 4] becomes ["1", "4"].
 */
package com.wellevia.global.core.bean;

import java.util.List;

/**
 * The logged-in user the SDK keeps.
 */
public class UserInfo {
    private String uid;
    private String token;
    private String name;
    private String avatar;
    private String type;
    private String inheritCode;
    /**
     * setThirdUsers stores the given list itself, not a copy, so later changes the caller makes to
     * that list show up here.
     */
    private List<String> thirdUsers;
    /**
     * Stays 0 until setPasswordExist is called.
     */
    private int passwordExist;
    private String countryCode;
    private String phoneNumber;

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getInheritCode() {
        return inheritCode;
    }

    public void setInheritCode(String inheritCode) {
        this.inheritCode = inheritCode;
    }

    public void setThirdUsers(List<String> thirdUsers) {
        this.thirdUsers = thirdUsers;
    }

    public int getPasswordExist() {
        return passwordExist;
    }

    public void setPasswordExist(int passwordExist) {
        this.passwordExist = passwordExist;
    }

    public String getCountryCode() {
        return countryCode;
    }

    public void setCountryCode(String countryCode) {
        this.countryCode = countryCode;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }
}
