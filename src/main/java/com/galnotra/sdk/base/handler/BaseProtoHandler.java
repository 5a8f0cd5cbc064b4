/*
 * Subclasses send server commands through send, which posts the body with HttpsEngine and moves
 * the reply onto the main thread with ThreadManager's UI handler before calling a
 * ProtoResultListener. Plain requests go to this handler's own onReceive, whose 7-argument form
 * drops the raw reply and calls the abstract 6-argument one; JSON requests go only to the listener
 * given. Subclasses then report outcomes with notifyObservers.
 */
package com.galnotra.sdk.base.handler;

import android.os.Bundle;

import com.galnotra.sdk.base.manager.ThreadManager;
import com.galnotra.sdk.base.network.HttpsEngine;
import com.galnotra.sdk.base.observer.Observables;

import java.util.Map;

import org.json.JSONObject;

/**
 * Base of the SDK server handlers: sends a cmd, hands the reply to onReceive on the main thread and
 * relays results to the observers registered with Observables.
 */
public abstract class BaseProtoHandler {

    public interface ProtoResultListener {
        void onComplete(int cmd, Map<String, String> requestAttrs, Bundle extraData, boolean isSuccess,
                        int errorCode, JSONObject response, JSONObject rawData);
    }

    protected void sendHttpsRequest(int cmd, Map<String, String> params) {
        sendHttpsRequest(cmd, params, null);
    }

    /**
     * Sends params with the common params added; onReceive gets params and extra back.
     */
    protected void sendHttpsRequest(int cmd, Map<String, String> params, Bundle extra) {
        // The body gets the common params from the wrapper, but onReceive's requestAttrs are the
        // caller's own params, without them.
        send(cmd, params, extra, false,
                HttpsEngine.getInstance().getRequestParamsWrapper().wrapRequestParams(params), this::onReceive);
    }

    /**
     * Sends params as they are, as a JSON object; the result goes only to the listener.
     */
    protected void sendHttpsJsonRequestWithoutCommonParams(int cmd, Map<String, String> params,
                                                           ProtoResultListener listener) {
        // params serve as both body and requestAttrs; extra is always null here.
        send(cmd, params, null, true, params, listener);
    }

    private void send(final int cmd, final Map<String, String> requestAttrs, final Bundle extra, boolean asJson,
                      Map<String, String> body, final ProtoResultListener listener) {
        // Posting to the UI handler means listeners always run on the main thread, whatever thread
        // HttpsEngine calls back on.
        HttpsEngine.getInstance().post(cmd, body, asJson, (isSuccess, code, data, rawData) ->
                ThreadManager.getUIHandler().post(() ->
                        listener.onComplete(cmd, requestAttrs, extra, isSuccess, code, data, rawData)));
    }

    /**
     * Every reply arrives here; by default it goes on to the 6-argument onReceive.
     *
     * @param response the reply's data part
     * @param rawData  the whole reply
     */
    protected void onReceive(int cmd, Map<String, String> requestAttrs, Bundle extraData, boolean isSuccess,
                             int errorCode, JSONObject response, JSONObject rawData) {
        // Override this form to see rawData as well.
        onReceive(cmd, requestAttrs, extraData, isSuccess, errorCode, response);
    }

    protected abstract void onReceive(int cmd, Map<String, String> requestAttrs, Bundle extraData,
                                      boolean isSuccess, int errorCode, JSONObject response);

    protected void notifyObservers(int cmd, boolean isSuccess, Object... data) {
        // The varargs reach observers as a single Object array.
        Observables.getInternal().notifyObservers(cmd, isSuccess, data);
    }
}
