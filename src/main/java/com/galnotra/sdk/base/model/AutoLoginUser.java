/*
 * Plain holder of a stored auto-login account. Uid and last login time are fixed at construction,
 * while token, login type and name can be changed in place, as AutoLoginUtil does when it
 * refreshes a token.
 */
package com.galnotra.sdk.base.model;

import android.text.TextUtils;

import com.galnotra.sdk.common.constant.LoginType;

/**
 * An account stored for auto-login: uid, token, login type, shown name and last login time.
 */
public class AutoLoginUser {
    private final long appUid;
    private String appToken;
    private LoginType loginType;
    private String name;
    private final long lastLoginTime;

    public AutoLoginUser(long appUid, String appToken, LoginType loginType, String name, long lastLoginTime) {
        this.appUid = appUid;
        this.appToken = appToken;
        this.loginType = loginType;
        this.name = name;
        this.lastLoginTime = lastLoginTime;
    }

    public long getAppUid() {
        return appUid;
    }

    public String getAppToken() {
        return appToken;
    }

    public void setAppToken(String appToken) {
        this.appToken = appToken;
    }

    public LoginType getLoginType() {
        return loginType;
    }

    public void setLoginType(LoginType loginType) {
        this.loginType = loginType;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public long getLastLoginTime() {
        return lastLoginTime;
    }

    public boolean isEmpty() {
        // Empty when the uid is not positive or the token is null or "", for example uid 0, or a
        // token that was never stored.
        return appUid <= 0 || TextUtils.isEmpty(appToken);
    }
}
