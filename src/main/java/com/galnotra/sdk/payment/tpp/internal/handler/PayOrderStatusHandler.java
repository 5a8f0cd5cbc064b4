/*
 * Sends an order status query keyed by the order serial as command 608 and relays the reply to
 * observers. The seven-argument onReceive, which also receives rawData, is the override that acts
 * on replies; the six-argument one is empty.
 */
package com.galnotra.sdk.payment.tpp.internal.handler;

import android.os.Bundle;

import com.galnotra.sdk.base.handler.BaseProtoHandler;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 查询补单
 */
public class PayOrderStatusHandler extends BaseProtoHandler {

    private static final String TAG = "PayOrderStatusHandler";


    /**
     * 发送查询订单状态的请求
     */
    public void sendPayOrderStatus(String createPayOrderSerial, HashMap<String, String> map) {
        //准备参数
        Map<String, String> params = new HashMap<String, String>();
        // 三方支付参数
        if (map != null) {
            // Caller params go in first, so the serials value written next wins over any serials
            // key they hold; a null map sends serials alone.
            params.putAll(map);
        }
        // 参数: 下单流水号
        params.put("serials", createPayOrderSerial);
        sendHttpsRequest(608, params, null);
    }

    @Override
    protected void onReceive(int cmd, Map<String, String> requestAttrs, Bundle extraData, boolean isSuccess,
                             int errorCode, JSONObject response, JSONObject rawData) {
        switch (cmd) {
            // Both branches pass rawData along with the parsed response; only the failure branch
            // adds errorCode.
            case 608: {
                if (isSuccess) {
                    notifyObservers(cmd, true, requestAttrs, extraData, response, rawData);
                } else {
                    notifyObservers(cmd, false, requestAttrs, extraData, errorCode,
                                    response, rawData);
                }
                break;
            }
            default:
                break;
        }
    }

    @Override
    protected void onReceive(int cmd, Map<String, String> requestAttrs, Bundle extraData, boolean isSuccess,
                             int errorCode, JSONObject response) {

    }

}
