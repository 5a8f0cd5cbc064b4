/*
 * Guards the start of a TikTok authorization. A missing or finishing activity answers false
 * without calling the SDK. Any exception from AuthApi.authorize is reported through LLog.re and
 * also answers false.
 */
package com.galnotra.sdk.base.strategy.login.tiktok;

import android.app.Activity;

import com.galnotra.sdk.common.util.LLog;
import com.tiktok.open.sdk.auth.AuthApi;
import com.tiktok.open.sdk.auth.AuthRequest;

/**
 * TikTok OpenSDK helpers.
 */
public class TikTokUtil {
    private static final String TAG = "TikTokUtil";

    /**
     * Starts the authorization; false when it could not be started (no live activity, or the SDK
     * failed).
     */
    public static boolean authorize(AuthApi api, Activity activity, AuthRequest request) {
        if (activity == null || activity.isFinishing()) {
            return false;
        }
        try {
            return api.authorize(request);
        } catch (Exception e) {
            LLog.re(TAG, "authorize fail", e);
            return false;
        }
    }
}
