/*
 * Unpacks ActivateHandler's notification for subclasses. It ignores other cmds, casts the data
 * array, and calls onSuccess with the request map and reply, or onFail with the return code first.
 * Both hooks do nothing until a subclass overrides them.
 */
package com.galnotra.sdk.account.base.observer;

import com.galnotra.sdk.account.base.handler.ActivateHandler;
import com.galnotra.sdk.base.observer.BaseObserver;

import java.util.Map;

import org.json.JSONObject;

/**
 * Receives ActivateHandler's results.
 */
public class ActivateObserver extends BaseObserver {

    @Override
    @SuppressWarnings("unchecked")
    protected void onUpdate(int cmd, boolean success, Object[] data) {
        if (cmd != ActivateHandler.CMD_ACTIVATE) {
            return;
        }
        // data: retCode, request map, response
        Map<String, String> requestAttr = (Map<String, String>) data[1];
        JSONObject response = (JSONObject) data[2];
        if (success) {
            onSuccess(requestAttr, response);
        } else {
            onFail((Integer) data[0], response, requestAttr);
        }
    }

    protected void onSuccess(Map<String, String> requestAttr, JSONObject response) {
    }

    protected void onFail(int errCode, JSONObject response, Map<String, String> requestAttr) {
    }
}
