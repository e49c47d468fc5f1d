package com.wellevia.global.core.bean;

/**
 * The game role the SDK keeps: its id and its server's.
 */
public class RoleInfo {
    private String roleId;
    private String serverId;

    public String getRoleId() {
        return roleId;
    }

    public String getServerId() {
        return serverId;
    }
}
