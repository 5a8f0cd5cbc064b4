/*
 * Immutable holder that pairs an SDK app uid and login type with the third party's open id and
 * access token. All four values are fixed at construction and only read back, so a changed token
 * needs a new instance.
 */
package com.galnotra.sdk.base.model;

import com.galnotra.sdk.common.constant.LoginType;

/**
 * A third-party login's open id and access token for an app uid.
 */
public class ThirdPartyInfo {
    private final long appUid;
    private final LoginType loginType;
    private final String openId;
    private final String token;

    public ThirdPartyInfo(long appUid, LoginType loginType, String openId, String token) {
        this.appUid = appUid;
        this.loginType = loginType;
        this.openId = openId;
        this.token = token;
    }

    public long getAppUid() {
        return appUid;
    }

    public LoginType getLoginType() {
        return loginType;
    }

    public String getOpenId() {
        return openId;
    }

    public String getToken() {
        return token;
    }
}
