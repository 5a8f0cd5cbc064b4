/*
 * Shows the SDK's debug setup as a toast.
 */
package com.galnotra.sdk.common.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.galnotra.sdk.base.config.ConfigParams;
import com.galnotra.sdk.base.config.SDKConfig;

/**
 * App-level helpers.
 */
public class AppUtils {

    /**
     * In debug mode (lilith_sdk_is_debug) shows which app id and server the SDK runs with, in a
     * toast on the UI thread.
     */
    public static void showDebugInfo(final Context context) {
        ConfigParams config = SDKConfig.INSTANCE.getConfigParams();
        // Nothing is shown outside debug mode or without a context.
        if (context == null || !config.isSDKDebug()) {
            return;
        }
        final String info = "SDK debug: app_id " + config.getAppId() + ", server " + config.getServerUrl();
        LLog.d("AppUtils", info);
        // Posting to the main looper lets this be called from any thread, since a toast must be
        // shown on the UI thread.
        new Handler(Looper.getMainLooper()).post(() -> Toast.makeText(context, info, Toast.LENGTH_LONG).show());
    }
}
