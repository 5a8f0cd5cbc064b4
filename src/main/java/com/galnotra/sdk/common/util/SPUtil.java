/*
 * Reads and removes values in the SDK's private preferences file. Every call looks the file up
 * again through sp(). Calls made before the SDK has a context therefore fall back to the default,
 * and later calls reach the file with no setup step.
 */
package com.galnotra.sdk.common.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.galnotra.sdk.base.config.SDKConfig;
import com.galnotra.sdk.common.constant.Constants;

/**
 * The SDK's own preferences (file Constants.SPConstants.SP_NAME_SDK); with no SDK context reads
 * give the default and writes do nothing.
 */
public class SPUtil {

    private static SharedPreferences sp() {
        Context context = SDKConfig.INSTANCE.getContext();
        return context == null ? null
                : context.getSharedPreferences(Constants.SPConstants.SP_NAME_SDK, Context.MODE_PRIVATE);
    }

    public static boolean getBoolean(String key, boolean defValue) {
        SharedPreferences sp = sp();
        return sp == null ? defValue : sp.getBoolean(key, defValue);
    }

    public static long getLong(String key, long defValue) {
        SharedPreferences sp = sp();
        return sp == null ? defValue : sp.getLong(key, defValue);
    }

    public static boolean contains(String key) {
        SharedPreferences sp = sp();
        return sp != null && sp.contains(key);
    }

    public static void remove(String key) {
        SharedPreferences sp = sp();
        // apply updates the in-memory values at once and writes the file in the background, so a
        // following contains already sees the key gone.
        if (sp != null) sp.edit().remove(key).apply();
    }
}
