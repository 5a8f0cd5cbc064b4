/*
 * Shows a captcha on a transparent screen and broadcasts its outcome. onCreate registers observer
 * and starts TencentCaptchaManager with tCaptchaManagerListener. A failed or incomplete captcha is
 * broadcast at once, while a complete ticket is passed to VerifyCaptchaHandler and the screen
 * stays open until a callback reports. Every result goes through sendCaptchaResult, which
 * broadcasts and finishes, and onDestroy removes the observer.
 */
package com.galnotra.sdk.base.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.galnotra.sdk.base.BaseActivity;
import com.galnotra.sdk.base.NotifyLifeCycle;
import com.galnotra.sdk.base.config.SDKConfig;
import com.galnotra.sdk.base.handler.HandlerFactory;
import com.galnotra.sdk.base.manager.TencentCaptchaManager;
import com.galnotra.sdk.captcha.VerifyCaptchaHandler;
import com.galnotra.sdk.captcha.VerifyCaptchaObserver;
import com.galnotra.sdk.common.constant.Constants;
import com.galnotra.sdk.common.util.LLog;

@NotifyLifeCycle
public class LilithCaptchaActivity extends BaseActivity {
    private static final String TAG = "LilithCaptchaActivity";
    /**
     * Registered in onCreate and removed in onDestroy. On success the message is sent on as
     * captcha_id, and on failure an empty string is sent instead.
     */
    private final VerifyCaptchaObserver observer = new VerifyCaptchaObserver() {
        @Override
        public void onSuccess(String message) {
            sendCaptchaResult(true, 0, message);
            LilithCaptchaActivity.this.finish();
        }

        @Override
        public void onFail(int errorCode) {
            sendCaptchaResult(false, errorCode, "");
            LilithCaptchaActivity.this.finish();
        }
    };
    private final TencentCaptchaManager.TCaptchaManagerListener tCaptchaManagerListener = new TencentCaptchaManager.TCaptchaManagerListener() {
        @Override
        public void onSucc(String serviceType, String ticket, String randStr) {
            Log.d(TAG, "onSucc: TCaptchaManagerListener");
            String host = SDKConfig.INSTANCE.getConfigParams().getCaptchaUrl();
            // Ticket, randStr and the configured captcha URL must all be non-empty to verify. If
            // any of them is empty, failure is sent with error code 10990104 and the three values
            // are logged.
            if (!TextUtils.isEmpty(ticket) && !TextUtils.isEmpty(randStr) &&
                    !TextUtils.isEmpty(host)) {
                HandlerFactory.get(VerifyCaptchaHandler.class)
                        .verifyCaptcha(ticket, randStr);
            } else {
                sendCaptchaResult(false, 10990104, "");
                LLog.re(TAG, "captcha return error, ticket = " + ticket + ", randStr = " +
                        randStr + ", host = " + host);
                LilithCaptchaActivity.this.finish();
            }
        }

        @Override
        public void onFail(String serviceType, int errorCode) {
            LLog.re(TAG, "captcha failed, errorCode = " + errorCode);
            sendCaptchaResult(false, errorCode, "");
            LilithCaptchaActivity.this.finish();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentWithTransparentView(true);
        super.onCreate(savedInstanceState);
        try {
            // Registered before the captcha starts, so the observer is already in place when
            // verification answers.
            addObserver(observer, 0);
            TencentCaptchaManager.getInstance().captcha(this, "qq", "", "", "", false, tCaptchaManagerListener);
        } catch (Exception e) {
            LLog.re(TAG, "show captcha failed " + e);
            e.printStackTrace();
            finish();
        }
    }

    private void sendCaptchaResult(boolean result, int errorCode, String message){
        // Sends a type 49 broadcast on the required action, then finishes the activity, so every
        // result closes the screen.
        Intent broadcast = new Intent(Constants.BroadcastConstants.getRequiredAction(this));
        broadcast.putExtra("type", 49);
        broadcast.putExtra("success", result);
        broadcast.putExtra("error_code", errorCode);
        broadcast.putExtra("captcha_id", message);
        sendBroadcast(broadcast);
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removing the observer here stops callbacks from reaching a destroyed activity.
        deleteObserver(observer);
    }
}
