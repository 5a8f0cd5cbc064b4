/*
 * One shared instance shows a new CaptchaDialog for each captcha call and turns the dialog's
 * verified or failed callback into the listener's onSucc or onFail. serviceType plays no part in
 * the challenge; it is handed back unchanged, so one listener can tell its requests apart.
 */
package com.galnotra.sdk.base.manager;

import android.app.Activity;

import captchastandin.CaptchaDialog;

/**
 * Runs a captcha challenge (the Tencent captcha service; here its stand-in in stubs/captcha) and
 * tells the listener the solved ticket and random string, or the failure code.
 */
public class TencentCaptchaManager {
    private static final TencentCaptchaManager INSTANCE = new TencentCaptchaManager();

    public interface TCaptchaManagerListener {
        void onSucc(String serviceType, String ticket, String randStr);

        void onFail(String serviceType, int errorCode);
    }

    public static TencentCaptchaManager getInstance() {
        return INSTANCE;
    }

    /**
     * @param serviceType the captcha service ("qq"), handed back to the listener
     * @param appId       the captcha app id, "" for the default one
     * @param language    the challenge's language, "" for the device's
     * @param bizState    a value the service passes through, "" for none
     * @param darkMode    whether the challenge is dark
     */
    public void captcha(Activity activity, final String serviceType, String appId, String language, String bizState,
                        boolean darkMode, final TCaptchaManagerListener listener) {
        new CaptchaDialog(activity).show(new CaptchaDialog.Listener() {
            @Override
            public void onVerified(String ticket, String randStr) {
                // The listener gets the dialog's ticket and random string exactly as the dialog
                // gave them.
                listener.onSucc(serviceType, ticket, randStr);
            }

            @Override
            public void onFailed(int errorCode) {
                listener.onFail(serviceType, errorCode);
            }
        });
    }
}
