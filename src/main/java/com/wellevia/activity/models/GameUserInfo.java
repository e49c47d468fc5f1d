/*
 * An immutable holder of three player ids, set once in the constructor and read through getters.
 * Nothing here checks them for null or empty.
 */
package com.wellevia.activity.models;

/**
 * The game's player: user, role and server ids.
 */
public class GameUserInfo {
    private final String uid;
    private final String roleId;
    private final String serviceId;

    public GameUserInfo(String uid, String roleId, String serviceId) {
        this.uid = uid;
        this.roleId = roleId;
        this.serviceId = serviceId;
    }

    public String getUid() {
        return uid;
    }

    public String getRoleId() {
        return roleId;
    }

    public String getServiceId() {
        return serviceId;
    }
}
