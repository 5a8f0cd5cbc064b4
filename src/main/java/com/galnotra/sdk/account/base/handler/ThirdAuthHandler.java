/*
 * Runs both server steps of the sign-in and forwards replies of either cmd to observers as return
 * code, request map and reply. getTwittwerToken must come first, because getTwitterUserId sends
 * back the token and secret from its reply together with the verifier.
 */
package com.galnotra.sdk.account.base.handler;

import android.os.Bundle;

import com.galnotra.sdk.base.handler.BaseProtoHandler;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Twitter sign-in (OAuth 1.0a) through the SDK server: a request token (cmd 361, reply
 * {oauth_token, oauth_token_secret}), then the user for the verifier the authorization page gave
 * (cmd 362, reply adds user_id). Both replies go to observers (ThirdAuthObserver).
 */
public class ThirdAuthHandler extends BaseProtoHandler {
    public static final int CMD_TWITTER_REQUEST_TOKEN = 361;
    public static final int CMD_TWITTER_USER = 362;

    public void getTwittwerToken() {
        sendHttpsRequest(CMD_TWITTER_REQUEST_TOKEN, new HashMap<>());
    }

    public void getTwitterUserId(String verifier, String token, String secret) {
        // This map also reaches observers as the request map, so only the user step's request
        // carries oauth_verifier.
        Map<String, String> params = new HashMap<>();
        params.put("oauth_verifier", verifier);
        params.put("oauth_token", token);
        params.put("oauth_token_secret", secret);
        sendHttpsRequest(CMD_TWITTER_USER, params);
    }

    @Override
    protected void onReceive(int cmd, Map<String, String> requestMap, Bundle requestExtra, boolean isSuccess,
                             int retCode, JSONObject responseJson) {
        if (cmd == CMD_TWITTER_REQUEST_TOKEN || cmd == CMD_TWITTER_USER) {
            notifyObservers(cmd, isSuccess, retCode, requestMap, responseJson);
        }
    }
}
