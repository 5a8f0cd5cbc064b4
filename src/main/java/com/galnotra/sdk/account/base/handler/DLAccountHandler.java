/*
 * Submits a user's name and identity number as command 316, each encoded by
 * ExtendParmsEncode.getEnCodeNumber with the SDK context, together with the app id and the given
 * uid and token. The response for that command is passed unchanged to observers.
 */
package com.galnotra.sdk.account.base.handler;

import android.os.Bundle;

import com.galnotra.sdk.base.config.SDKConfig;
import com.galnotra.sdk.base.handler.BaseProtoHandler;
import com.galnotra.sdk.common.util.ExtendParmsEncode;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 类DLAccountHandler.java的实现描述：提交DL账号的姓名与证件号
 *
 */
public class DLAccountHandler extends BaseProtoHandler {

    private String TAG = "DLAccountHandler";

    public void dlAccount(String name, String id, String appUid, String apptoken) {
        Map<String, String> map = new HashMap<>();
        map.put("app_id", SDKConfig.INSTANCE.getConfigParams().getAppId());
        map.put("app_uid", appUid);
        map.put("app_token", apptoken);
        map.put("name",
                ExtendParmsEncode.getEnCodeNumber(SDKConfig.INSTANCE.getContext(), name));
        map.put("identity_number",
                ExtendParmsEncode.getEnCodeNumber(SDKConfig.INSTANCE.getContext(), id));
        // This uses the overload without an extra bundle, so no request bundle accompanies this
        // command.
        sendHttpsRequest(316, map);

    }

    @Override
    protected void onReceive(int cmd, Map<String, String> requestMap, Bundle requestExtra, boolean isSuccess, int retCode,
                             JSONObject responseJson) {
        // Responses for any other command are ignored.
        if (cmd == 316) {
            notifyObservers(cmd, isSuccess, retCode, requestMap, responseJson);
        }
    }
}
