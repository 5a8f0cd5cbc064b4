/*
 * Hands out account session ids and reports login types the account flow did not expect.
 */
package com.galnotra.sdk.common.util;

import java.util.HashMap;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Report helpers shared by the account flows.
 */
public class CommonReportUtils {
    /**
     * Atomic, so concurrent callers never get the same id. The first call returns 1, the next 2.
     */
    private static final AtomicInteger SESSION_ID = new AtomicInteger();

    /**
     * A new id for an account session, counting up from 1.
     */
    public static int getNewSessionId() {
        return SESSION_ID.incrementAndGet();
    }

    public static void sendUnexpectedLoginType(int loginType) {
        HashMap<String, String> params = new HashMap<>();
        params.put("login_type", String.valueOf(loginType));
        // The error level maps to Log.ERROR in LLog, so this report passes the default INFO upload
        // filter.
        LLog.uploadLogWithRootNewFormat("account_unexpected_login_type", "error", "Account", params);
    }
}
