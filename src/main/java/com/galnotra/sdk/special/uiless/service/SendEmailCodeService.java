/*
 * The service is started once per request and never bound. Each start keeps its startId and passes
 * it to stopSelf after that request's broadcast has gone out. The send-code path waits on
 * AccountServiceFactory's callback. The bind path adds an observer on the internal observables
 * before calling BindHandler, and that observer removes itself after the first matching update.
 */
package com.galnotra.sdk.special.uiless.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.galnotra.sdk.account.AccountServiceFactory;
import com.galnotra.sdk.account.base.handler.BindHandler;
import com.galnotra.sdk.account.base.manager.UserManager;
import com.galnotra.sdk.base.handler.HandlerFactory;
import com.galnotra.sdk.base.model.User;
import com.galnotra.sdk.base.observer.BaseObserver;
import com.galnotra.sdk.base.observer.Observables;
import com.galnotra.sdk.common.constant.LoginType;
import com.galnotra.sdk.core.async.SimpleResultCallback;
import com.galnotra.sdk.special.uiless.base.CommSendBroadcast;

import java.util.HashMap;
import java.util.Map;

import kotlin.Unit;

/**
 * Email work without a screen: ACTION_TYPE 6 sends a code to "email", ACTION_TYPE 2 binds "email"
 * to the current user with its "code". Each ends in its broadcast (CommSendBroadcast).
 */
public class SendEmailCodeService extends Service {
    private static final int ACTION_BIND = 2;
    private static final int ACTION_SEND_CODE = 6;
    // BindHandler's code for a bind without a current user
    private static final int ERROR_NO_USER = 10021011;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, final int startId) {
        // A null intent or a missing extra reads as 0, which matches no action, so that start is
        // just stopped.
        int action = intent == null ? 0 : intent.getIntExtra("ACTION_TYPE", 0);
        if (action == ACTION_SEND_CODE) {
            AccountServiceFactory.getInstance().sendEmailCode(intent.getStringExtra("email"),
                    new SimpleResultCallback<Unit, Unit>() {
                        @Override
                        public void onSuccess(Unit value) {
                            CommSendBroadcast.getInstance().sendEmailCodeBroadcast(SendEmailCodeService.this, true, 0);
                            // Stopping with this start's id leaves the service alive while a later
                            // start is still pending.
                            stopSelf(startId);
                        }

                        @Override
                        public void onError(int errCode, String message, Unit extra) {
                            CommSendBroadcast.getInstance().sendEmailCodeBroadcast(SendEmailCodeService.this, false, errCode);
                            stopSelf(startId);
                        }
                    });
        } else if (action == ACTION_BIND) {
            bindEmail(intent.getStringExtra("email"), intent.getStringExtra("code"), startId);
        } else {
            stopSelf(startId);
        }
        // If the process is killed, the request is not redelivered.
        return START_NOT_STICKY;
    }

    private void bindEmail(String email, String code, final int startId) {
        User user = UserManager.getInstance().getCurrentUser();
        // Without a user there is no uid or token to send, so the failure is broadcast at once
        // with ERROR_NO_USER.
        if (user == null) {
            CommSendBroadcast.getInstance().sendBindAccountBroadcast(this, false, LoginType.TYPE_EMAIL_LOGIN, ERROR_NO_USER);
            stopSelf(startId);
            return;
        }
        // The observer is added before accountBind is called. It ignores every command but 7 and
        // detaches on the first 7 it sees.
        Observables.getInternal().addObserver(new BaseObserver() {
            @Override
            protected void onUpdate(int cmd, boolean success, Object[] data) {
                if (cmd != 7) {
                    return;
                }
                Observables.getInternal().deleteObserver(this);
                CommSendBroadcast.getInstance().sendBindAccountBroadcast(SendEmailCodeService.this, success,
                        LoginType.TYPE_EMAIL_LOGIN, (Integer) data[0]);
                stopSelf(startId);
            }
        }, 0);
        Map<String, String> params = new HashMap<>();
        params.put("app_uid", String.valueOf(user.getAppUid()));
        params.put("app_token", user.getAppToken());
        // The email login type is sent both as its numeric type and as its auth type; player_id
        // carries the address.
        params.put("type", String.valueOf(LoginType.TYPE_EMAIL_LOGIN.getLoginType()));
        params.put("auth_type", String.valueOf(LoginType.TYPE_EMAIL_LOGIN.getAuthType()));
        params.put("player_id", email);
        params.put("code", code);
        // The result is read only through the observer above.
        HandlerFactory.get(BindHandler.class).accountBind(params, null);
    }
}
