/*
 * Unpacks ThirdAuthHandler's notifications for both cmds into one pair of hooks, passing the
 * request map with either the reply or the return code. The cmd is not passed on, so a subclass
 * tells the steps apart by the request map or the reply. For example, only the user step's request
 * holds oauth_verifier.
 */
package com.galnotra.sdk.account.base.observer;

import com.galnotra.sdk.account.base.handler.ThirdAuthHandler;
import com.galnotra.sdk.base.observer.BaseObserver;

import java.util.Map;

import org.json.JSONObject;

/**
 * Receives both ThirdAuthHandler replies (request token and user); only the user reply has user_id.
 */
public class ThirdAuthObserver extends BaseObserver {

    @Override
    @SuppressWarnings("unchecked")
    protected void onUpdate(int cmd, boolean success, Object[] data) {
        if (cmd != ThirdAuthHandler.CMD_TWITTER_REQUEST_TOKEN && cmd != ThirdAuthHandler.CMD_TWITTER_USER) {
            return;
        }
        // data: retCode, request map, response
        Map<String, String> requestAttrs = (Map<String, String>) data[1];
        if (success) {
            onSuccess(requestAttrs, (JSONObject) data[2]);
        } else {
            onFail(requestAttrs, (Integer) data[0]);
        }
    }

    protected void onSuccess(Map<String, String> requestAttrs, JSONObject resp) {
    }

    protected void onFail(Map<String, String> requestAttrs, int errCode) {
    }
}
