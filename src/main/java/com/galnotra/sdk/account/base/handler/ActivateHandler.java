/*
 * Posts the activation params through BaseProtoHandler's sendHttpsRequest. It forwards only
 * CMD_ACTIVATE replies to observers, passing the return code, request map and reply in the order
 * ActivateObserver reads them.
 */
package com.galnotra.sdk.account.base.handler;

import android.os.Bundle;

import com.galnotra.sdk.base.handler.BaseProtoHandler;

import java.util.Map;

import org.json.JSONObject;

/**
 * Sends an account activation (cmd 340: app_uid, app_token) and relays the result to observers
 * (ActivateObserver).
 */
public class ActivateHandler extends BaseProtoHandler {
    public static final int CMD_ACTIVATE = 340;

    public void activateAccount(Map<String, String> params) {
        sendHttpsRequest(CMD_ACTIVATE, params);
    }

    @Override
    protected void onReceive(int cmd, Map<String, String> requestMap, Bundle requestExtra, boolean isSuccess,
                             int retCode, JSONObject responseJson) {
        if (cmd == CMD_ACTIVATE) {
            notifyObservers(cmd, isSuccess, retCode, requestMap, responseJson);
        }
    }
}
