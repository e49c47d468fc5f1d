/*
 * Holds one login answer from the backend: the uid and token that identify the session, plus
 * profile, binding and phone details. Most fields have a getter and a setter, so the object can be
 * adjusted after it is parsed. thirdUsers and clientDeleted only have getters, so only reflection
 * can set them.
 */
package com.wellevia.global.core.bean;

import java.util.List;

/**
 * A login as the backend answers it.
 */
public class LoginBean {
    private String uid;
    private String token;
    private String username;
    private String avatar;
    /**
     * An int here, while UserInfo keeps the login type as a String, so copying across needs a
     * conversion such as String.valueOf(2) giving "2".
     */
    private int loginType;
    private String inheritCode;
    /**
     * Boxed Integers, unlike UserInfo's list of Strings; null when the answer omits it.
     */
    private List<Integer> thirdUsers;
    private int passwordExist;
    private String countryCode;
    private String phoneNumber;
    private int clientDeleted;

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

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public int getLoginType() {
        return loginType;
    }

    public void setLoginType(int loginType) {
        this.loginType = loginType;
    }

    public String getInheritCode() {
        return inheritCode;
    }

    public void setInheritCode(String inheritCode) {
        this.inheritCode = inheritCode;
    }

    public List<Integer> getThirdUsers() {
        return thirdUsers;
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

    public int getClientDeleted() {
        return clientDeleted;
    }
}
