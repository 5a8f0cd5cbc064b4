/*
 * Keeps the pending account in process-wide statics that any caller can read or set, directly or
 * through the getters. The init method stores all three values at once; clear passes nulls,
 * leaving uid 0 and the token and login type null.
 */
package com.galnotra.sdk.account.base.helper;

import com.galnotra.sdk.common.constant.LoginType;

/**
 * The account waiting for activation (uid, token, login type). Kotlin reads it both as
 * AccountHelper.activeAccountAppUid and AccountHelper.getActiveAccountAppUid(), so it keeps static
 * fields next to static getters.
 */
public class AccountHelper {
    public static long activeAccountAppUid;
    public static String activeAccountAppToken;
    public static LoginType activeAccountLoginType;

    public static void initActiveAccountAppUidAndToken(Long appUid, String appToken, LoginType loginType) {
        // The Long is unboxed with null mapped to 0, so the primitive field never receives null.
        activeAccountAppUid = appUid == null ? 0 : appUid;
        activeAccountAppToken = appToken;
        activeAccountLoginType = loginType;
    }

    public static void clearActiveAccountAppUidAndToken() {
        initActiveAccountAppUidAndToken(null, null, null);
    }

    public static long getActiveAccountAppUid() {
        return activeAccountAppUid;
    }

    public static String getActiveAccountAppToken() {
        return activeAccountAppToken;
    }

    public static LoginType getActiveAccountLoginType() {
        return activeAccountLoginType;
    }
}
