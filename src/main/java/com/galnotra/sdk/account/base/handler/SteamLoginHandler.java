/*
 * Requests the sign-in address with an empty param map. Only CMD_STEAM_LOGIN_URL replies go on to
 * observers, as return code, request map and reply in that order; replies for other cmds stop
 * here.
 */
package com.galnotra.sdk.account.base.handler;

import android.os.Bundle;

import com.galnotra.sdk.base.handler.BaseProtoHandler;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Asks the SDK server for the address of the Steam sign-in page (cmd 360, reply {url}) and relays
 * the result to observers (SteamLoginObserver).
 */
public class SteamLoginHandler extends BaseProtoHandler {
    public static final int CMD_STEAM_LOGIN_URL = 360;

    public void getSteamLoginUrl() {
        sendHttpsRequest(CMD_STEAM_LOGIN_URL, new HashMap<>());
    }

    @Override
    protected void onReceive(int cmd, Map<String, String> requestMap, Bundle requestExtra, boolean isSuccess,
                             int retCode, JSONObject responseJson) {
        if (cmd == CMD_STEAM_LOGIN_URL) {
            notifyObservers(cmd, isSuccess, retCode, requestMap, responseJson);
        }
    }
}
