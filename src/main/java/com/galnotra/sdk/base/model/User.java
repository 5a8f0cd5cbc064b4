/*
 * Holds one signed-in account. appUid and loginType are fixed at construction, while appToken can
 * be replaced through setAppToken. userInfo is created with the User and is final, so callers fill
 * its fields in place instead of swapping it.
 */
package com.galnotra.sdk.base.model;

import com.galnotra.sdk.common.constant.LoginType;

/**
 * A signed-in SDK account: app uid and token from the SDK server, how it logged in, and its
 * account details in userInfo.
 */
public class User {
    private final long appUid;
    private String appToken;
    private final LoginType loginType;
    private String name;
    /**
     * Set once when the object is built, so it records when this User was created, not any later
     * server event.
     */
    private final long lastLoginTime = System.currentTimeMillis();
    public final UserInfo userInfo = new UserInfo();

    public User(long appUid, String appToken, LoginType loginType) {
        this.appUid = appUid;
        this.appToken = appToken;
        this.loginType = loginType;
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

    public void setName(String name) {
        this.name = name;
    }

    public long getLastLoginTime() {
        return lastLoginTime;
    }
}
