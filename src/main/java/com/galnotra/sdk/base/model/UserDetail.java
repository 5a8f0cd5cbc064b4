/*
 * Wraps a User, fixed at construction, with a platform id and token set afterwards; until the
 * setters run, the id stays 0 and the token null.
 */
package com.galnotra.sdk.base.model;

/**
 * A User with its Lilith platform id and token.
 */
public class UserDetail {
    private final User user;
    private long platformID;
    private String platformToken;

    public UserDetail(User user) {
        this.user = user;
    }

    public void setPlatformID(long platformID) {
        this.platformID = platformID;
    }

    public void setPlatformToken(String platformToken) {
        this.platformToken = platformToken;
    }
}
