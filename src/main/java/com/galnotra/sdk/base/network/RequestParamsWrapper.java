/*
 * Builds a fresh map of the common request fields, then copies the caller's params over it, so a
 * caller key such as timestamp replaces the default.
 */
package com.galnotra.sdk.base.network;

import android.os.Build;

import com.galnotra.sdk.base.config.SDKConfig;

import java.util.HashMap;
import java.util.Map;

/**
 * Adds the common params every SDK server request carries; the request's own params win.
 */
public class RequestParamsWrapper {

    public Map<String, String> wrapRequestParams(Map<String, String> params) {
        Map<String, String> wrapped = new HashMap<>();
        wrapped.put("app_id", SDKConfig.INSTANCE.getConfigParams().getAppId());
        wrapped.put("platform", "android");
        wrapped.put("device_model", Build.MODEL);
        // Whole seconds, not milliseconds: 12345678 ms becomes "12345".
        wrapped.put("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
        if (params != null) {
            wrapped.putAll(params);
        }
        return wrapped;
    }
}
