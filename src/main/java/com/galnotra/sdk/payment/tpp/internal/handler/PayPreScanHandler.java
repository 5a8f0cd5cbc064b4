/*
 * Creates a scan-to-pay order from a TppPaymentRequest. It checks the request and its type,
 * requires a current user, fills a fixed set of order fields, and sends them as a JSON request
 * (command 607), wrapped by HttpsEngine's params wrapper and without the common params. The result
 * goes straight to the caller's PayPreScanListener rather than to observers, and onReceive here is
 * empty.
 */
package com.galnotra.sdk.payment.tpp.internal.handler;

import android.os.Bundle;

import com.galnotra.sdk.account.AccountService;
import com.galnotra.sdk.base.handler.BaseProtoHandler;
import com.galnotra.sdk.base.model.User;
import com.galnotra.sdk.base.network.HttpsEngine;
import com.galnotra.sdk.base.spi.ServiceManager;
import com.galnotra.sdk.common.constant.PayType;
import com.galnotra.sdk.common.util.LLog;
import com.galnotra.sdk.payment.tpp.TppPaymentRequest;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class PayPreScanHandler extends BaseProtoHandler {

    private static final int CMD_PRE_SCAN = 607;

    /**
     * Requests a scan-to-pay order; the result is delivered to the listener.
     */
    public void preCreateScan(TppPaymentRequest request, Map<String, String> params, final PayPreScanListener listener) {
        // Make sure request valid
        if (null == request) {
            if (listener != null) {
                // The same code, 10021002, is used for a null request and for an unsupported type.
                // With a null listener, every early failure returns silently.
                listener.onFail(params, 10021002);
            }
            return;
        }

        // Pay type
        final int payType;
        // Only the ali and wechat scan types are accepted; they map to pay_type 3 and 4.
        if (request.getType() == PayType.TYPE_ALI_SCAN) {
            payType = 3;
        } else if (request.getType() == PayType.TYPE_WECHAT_SCAN) {
            payType = 4;
        } else {
            if (listener != null) {
                listener.onFail(params, 10021002);
            }
            return;
        }

        // Get user
        AccountService service = ServiceManager.getInstance().get(AccountService.class);
        // A missing account service is treated like having no user; both fail with -3.
        User user = service != null ? service.getCurrentUser() : null;
        if (null == user) {

            LLog.re("PayPreScanHandler", "current user is null");
            if (listener != null) {
                listener.onFail(params, -3);
            }
            return;
        }

        // payment preparation
        Map<String, String> map = new HashMap<String, String>();
        map.put("plat_type", "1");
        map.put("pay_type", String.valueOf(payType));
        map.put("trade_type", "NATIVE");
        map.put("quantity", "1");
        map.put("exponent", "2");
        map.put("subject", request.getName());
        map.put("body", request.getDesc());
        // Price fields both come from getValue(), with quantity fixed at 1; e.g. a value of 600
        // sends total_fee and unit_price as "600".
        map.put("total_fee", String.valueOf(request.getValue()));
        map.put("unit_price", String.valueOf(request.getValue()));
        map.put("currency", request.getCurrency());
        map.put("notify_area", request.getNotifyArea());
        map.put("context", request.getExt());

        // Caller params are added last, so they override any field set above, including pay_type.
        if (params != null)
            map.putAll(params);

        this.sendHttpsJsonRequestWithoutCommonParams(CMD_PRE_SCAN,
                HttpsEngine.getInstance().getRequestParamsWrapper().wrapRequestParams(map),
                new ProtoResultListener() {
                    @Override
                    public void onComplete(int cmd, Map<String, String> requestAttrs, Bundle extraData,
                            boolean isSuccess, int errorCode, JSONObject response, JSONObject rawData) {
                        // Success passes the parsed response and failure passes only errorCode.
                        // Both receive the requestAttrs from the reply, not the params given to
                        // this method.
                        if (listener != null) {
                            if (isSuccess) {
                                listener.onSuccess(requestAttrs, response);
                            } else {
                                listener.onFail(requestAttrs, errorCode);
                            }
                        }
                    }
                });
    }

    @Override
    protected void onReceive(int cmd, Map<String, String> requestAttrs, Bundle extraData, boolean isSuccess,
            int errorCode, JSONObject response) {

    }

}
