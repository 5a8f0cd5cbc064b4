/*
 * Unpacks SteamLoginHandler's notification for subclasses and skips other cmds. Success passes the
 * request map and the reply; failure passes the request map and the return code. Unlike the other
 * observers, its hooks are public, and both do nothing until overridden.
 */
package com.galnotra.sdk.account.base.observer;

import com.galnotra.sdk.account.base.handler.SteamLoginHandler;
import com.galnotra.sdk.base.observer.BaseObserver;

import java.util.Map;

import org.json.JSONObject;

/**
 * Receives SteamLoginHandler's result: the reply's data ({url}) or the error code.
 */
public class SteamLoginObserver extends BaseObserver {

    @Override
    @SuppressWarnings("unchecked")
    protected void onUpdate(int cmd, boolean success, Object[] data) {
        if (cmd != SteamLoginHandler.CMD_STEAM_LOGIN_URL) {
            return;
        }
        // data: retCode, request map, response
        Map<String, String> sendParams = (Map<String, String>) data[1];
        if (success) {
            onSuccess(sendParams, (JSONObject) data[2]);
        } else {
            onFail(sendParams, (Integer) data[0]);
        }
    }

    public void onSuccess(Map<String, String> sendParams, JSONObject data) {
    }

    public void onFail(Map<String, String> sendParams, int errCode) {
    }
}
