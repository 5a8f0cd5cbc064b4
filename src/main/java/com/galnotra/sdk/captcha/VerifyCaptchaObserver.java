/*
 * Filters internal notifications down to captcha results and splits them into success with the
 * message or failure with the code.
 */
package com.galnotra.sdk.captcha;

import com.galnotra.sdk.base.observer.BaseObserver;

/**
 * Receives VerifyCaptchaHandler's results.
 */
public abstract class VerifyCaptchaObserver extends BaseObserver {

    @Override
    protected void onUpdate(int cmd, boolean success, Object[] data) {
        if (cmd != VerifyCaptchaHandler.CMD_VERIFY_CAPTCHA) {
            return;
        }
        if (success) {
            // Index 1 holds the message and index 0 the code, in the order VerifyCaptchaHandler
            // builds the array.
            onSuccess((String) data[1]);
        } else {
            onFail((Integer) data[0]);
        }
    }

    public abstract void onSuccess(String message);

    public abstract void onFail(int errorCode);
}
