/*
 * Builds request parameters for three contract operations (query status, sign, unsign) and sends
 * each as an HTTPS request under its own command id: 41, 42 or 43. Replies come back through
 * onReceive, which forwards success or failure for those three ids to observers and ignores any
 * other id.
 */
package com.galnotra.sdk.payment.tpp.internal.handler;

import android.os.Bundle;

import com.galnotra.sdk.base.handler.BaseProtoHandler;
import com.galnotra.sdk.common.constant.PayType;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class PayContractHandler extends BaseProtoHandler {

    /**
     * Copies the caller's params first and then writes pay_type, so a pay_type key in params is
     * replaced; e.g. params {pay_type=9, x=1} with a type whose getPayType() is 2 sends
     * {pay_type=2, x=1}. payType must be non-null because getPayType() is called on it.
     * signContract and unSignContract follow the same steps with ids 42 and 43.
     */
    public void queryContractStatus(PayType payType, HashMap<String, String> params) {
        // Payment preparation
        Map<String, String> map = new HashMap<>();

        // Payment params
        if (params != null) {
            map.putAll(params);
        }
        // Pay Type
        map.put("pay_type", String.valueOf(payType.getPayType()));
        sendHttpsRequest(41, map, null);
    }

    public void signContract(PayType payType, HashMap<String, String> params) {
        // Payment preparation
        Map<String, String> map = new HashMap<>();

        // Payment params
        if (params != null) {
            map.putAll(params);
        }
        // Pay Type
        map.put("pay_type", String.valueOf(payType.getPayType()));
        sendHttpsRequest(42, map, null);
    }

    public void unSignContract(PayType payType, HashMap<String, String> params) {
        // Payment preparation
        Map<String, String> map = new HashMap<>();

        // Payment params
        if (params != null) {
            map.putAll(params);
        }
        // Pay Type
        map.put("pay_type", String.valueOf(payType.getPayType()));
        sendHttpsRequest(43, map, null);
    }

    @Override
    protected void onReceive(int cmd, Map<String, String> requestAttrs,
            Bundle extraData, boolean isSuccess, int errorCode,
            JSONObject response) {
        switch (cmd) {
            case 41:
            case 42:
            case 43:
                // Only the failure branch passes errorCode to observers.
                if (isSuccess) {
                    notifyObservers(cmd, true, requestAttrs, extraData, response);
                } else {
                    notifyObservers(cmd, false, requestAttrs, extraData, errorCode, response);
                }
                break;
        }
    }

}
