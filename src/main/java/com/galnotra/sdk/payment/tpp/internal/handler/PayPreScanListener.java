/*
 * Both callbacks get the attributes of the request they answer, so a caller can tell which request
 * a result belongs to.
 */
package com.galnotra.sdk.payment.tpp.internal.handler;

import java.util.Map;

import org.json.JSONObject;

/**
 * Result of PayPreScanHandler.preCreateScan.
 */
public interface PayPreScanListener {
    void onSuccess(Map<String, String> requestAttrs, JSONObject response);

    void onFail(Map<String, String> requestAttrs, int errorCode);
}
