/*
 * Runs a payment pre-check for an amount. It merges the caller's params with the current user's
 * uid and token, the amount and a backend pay_type, then sends them as command 315. When there is
 * no account service or no current user, it skips the request and calls onReceive itself with a
 * failure, so observers hear about command 315 through the same path either way.
 */
package com.galnotra.sdk.payment.tpp.internal.handler;

import android.os.Bundle;

import com.galnotra.sdk.account.AccountService;
import com.galnotra.sdk.base.handler.BaseProtoHandler;
import com.galnotra.sdk.base.model.User;
import com.galnotra.sdk.base.spi.ServiceManager;
import com.galnotra.sdk.common.constant.PayType;
import com.galnotra.sdk.common.util.LLog;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class PayPreCheckHandler extends BaseProtoHandler {

    /**
     * Send preCheck Request.
     */
    public void preCheck(int amount, PayType payType, HashMap<String, String> params) {
        // payment preparation
        Map<String, String> map = new HashMap<String, String>();

        // payment params
        if (params != null) {
            map.putAll(params);
        }
        AccountService accountService = ServiceManager.getInstance().get(AccountService.class);
        if (null == accountService) {
            LLog.re("PayPreCheckHandler", "account service not found");
            // Reports error -7 through the normal reply path instead of throwing, with null
            // request attributes and response.
            onReceive(315, null, null, false,
                      -7, null, null);
            return;
        } else {
            User user = accountService.getCurrentUser();
            if (null != user) {
                // These keys are written after the caller's params, so they replace any entries of
                // the same name from params.
                map.put("app_uid", String.valueOf(user.getAppUid()));
                map.put("app_token", user.getAppToken());
                map.put("amount", String.valueOf(amount));
                // 客户端专用的支付类型在这里转换为后端的 pay_type
                if (101 == payType.getPayType()) {
                    map.put("pay_type", String.valueOf(3));
                    map.put("client_type_pay", "huabei");
                } else if (1001 == payType.getPayType()) {
                    map.put("pay_type", String.valueOf(3));
                    map.put("client_type_pay", "ali_scan");
                } else if (1002 == payType.getPayType()) {
                    map.put("pay_type", String.valueOf(4));
                    map.put("client_type_pay", "wechat_scan");
                }else {
                    map.put("pay_type", String.valueOf(payType.getPayType()));
                }
                sendHttpsRequest(315, map, null);
                return;
            }
        }

        // Reached only when the account service exists but returns no current user; reports error
        // -3.
        onReceive(315, null, null, false,
                  -3, null, null);
    }

    @Override
    protected void onReceive(int cmd, Map<String, String> requestAttrs, Bundle extraData, boolean isSuccess,
                             int errorCode, JSONObject response, JSONObject rawData) {
        switch (cmd) {
            case 315: {
                if (isSuccess) {
                    notifyObservers(cmd, true, requestAttrs, extraData, response, rawData);
                } else {
                    notifyObservers(cmd, false, requestAttrs, extraData, errorCode, response, rawData);
                }
                break;
            }
            default:
                break;
        }
    }

    /**
     * 废弃不用
     */
    @Override
    protected void onReceive(int cmd, Map<String, String> requestAttrs, Bundle extraData, boolean isSuccess,
            int errorCode, JSONObject response) {

    }
}
