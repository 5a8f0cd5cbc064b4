/*
 * Holds the current player's open id, role id, server id and gm open id, all empty until init.
 */
package com.galnotra.sdk.logalihelper.helper.bean;

/**
 * 当前用户信息
 */
public class UserInfo {
    private String openId = "";
    private String roleId = "";
    private String serverId = "";
    private String gmOpenId = "";

    /**
     * Replaces all four values in one call, so nothing from an earlier call survives.
     */
    public void init(String openId, String roleId, String serverId, String gmOpenId) {
        this.openId = openId;
        this.roleId = roleId;
        this.serverId = serverId;
        this.gmOpenId = gmOpenId;
    }

    public String getOpenId() {
        return openId;
    }

    public String getRoleId() {
        return roleId;
    }

    public String getServerId() {
        return serverId;
    }

    public String getGmOpenId() {
        return gmOpenId;
    }
}
