/*
 * Sends the ticket and randStr of a solved captcha to the configured captcha address, wrapped with
 * the SDK's common request parameters. The outcome is broadcast as command 350 to the internal
 * observers on the UI thread.
 */
package com.galnotra.sdk.captcha;

import com.galnotra.sdk.base.config.SDKConfig;
import com.galnotra.sdk.base.manager.ThreadManager;
import com.galnotra.sdk.base.network.HttpsEngine;
import com.galnotra.sdk.base.observer.Observables;

import java.util.HashMap;
import java.util.Map;

/**
 * Has the captcha service (setting lilith_sdk_captcha_url) verify a solved captcha; the result
 * goes to VerifyCaptchaObservers, the reply's message being the captcha id.
 */
public class VerifyCaptchaHandler {
    static final int CMD_VERIFY_CAPTCHA = 350;

    public void verifyCaptcha(String ticket, String randStr) {
        Map<String, String> params = new HashMap<>();
        params.put("ticket", ticket);
        params.put("randStr", randStr);
        // The reply is posted to the UI handler, so observers always run on the main thread. The
        // payload is {code, message}, with message "" when the reply has no data;
        // VerifyCaptchaObserver reads it by position.
        HttpsEngine.getInstance().postUrl(SDKConfig.INSTANCE.getConfigParams().getCaptchaUrl(),
                HttpsEngine.getInstance().getRequestParamsWrapper().wrapRequestParams(params), false,
                (success, code, data, rawData) -> ThreadManager.getUIHandler().post(() ->
                        Observables.getInternal().notifyObservers(CMD_VERIFY_CAPTCHA, success,
                                new Object[]{code, data == null ? "" : data.optString("message")})));
    }
}
