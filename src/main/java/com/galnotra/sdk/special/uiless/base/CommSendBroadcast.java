/*
 * Builds every result intent the same way: the required action from Constants plus an int "type".
 * The user-bearing types also add the current user's uid, token and login type when a user exists.
 * Callers share INSTANCE; the methods keep no state, so any context may send. The bind-email
 * screen and CommonResultHandler filter on that same action and switch on the type values declared
 * here.
 */
package com.galnotra.sdk.special.uiless.base;

import android.content.Context;
import android.content.Intent;

import com.galnotra.sdk.account.base.manager.UserManager;
import com.galnotra.sdk.base.model.User;
import com.galnotra.sdk.common.constant.Constants;
import com.galnotra.sdk.common.constant.LoginType;

/**
 * Tells the game the outcome of the UILess account flows: broadcasts on the SDK's required action,
 * told apart by "type". Success broadcasts carry the current user (app_uid, app_token,
 * login_type); failures carry error_code.
 */
public class CommSendBroadcast {
    /**
     * These are the values of the "type" extra; receivers compare against them, so renumbering one
     * breaks those receivers.
     */
    public static final int TYPE_LOGIN_SUCCESS = 1;
    public static final int TYPE_SWITCH_SUCCESS = 2;
    public static final int TYPE_LOGIN_FAIL = 3;
    public static final int TYPE_BIND_RESULT = 4;
    public static final int TYPE_SEND_EMAIL_CODE_RESULT = 5;

    private static final CommSendBroadcast INSTANCE = new CommSendBroadcast();

    public static CommSendBroadcast getInstance() {
        return INSTANCE;
    }

    public void sendLoginAccountSuccessBroadcast(Context context) {
        context.sendBroadcast(userIntent(context, TYPE_LOGIN_SUCCESS));
    }

    public void sendSwitchAccountSuccessBroadcast(Context context) {
        context.sendBroadcast(userIntent(context, TYPE_SWITCH_SUCCESS));
    }

    public void sendLoginAccountFailBroadcast(Context context, LoginType loginType, int errCode) {
        // A missing login type is sent as -1 rather than left out.
        context.sendBroadcast(intent(context, TYPE_LOGIN_FAIL)
                .putExtra("login_type", loginType == null ? -1 : loginType.getLoginType())
                .putExtra("error_code", errCode));
    }

    public void sendBindAccountBroadcast(Context context, boolean success, LoginType loginType, int errCode) {
        // Bind results carry the user fields whether the bind succeeded or not, plus success,
        // bind_type and error_code.
        context.sendBroadcast(userIntent(context, TYPE_BIND_RESULT).putExtra("success", success)
                .putExtra("bind_type", loginType.getLoginType()).putExtra("error_code", errCode));
    }

    public void sendEmailCodeBroadcast(Context context, boolean success, int errCode) {
        context.sendBroadcast(intent(context, TYPE_SEND_EMAIL_CODE_RESULT).putExtra("success", success)
                .putExtra("error_code", errCode));
    }

    private static Intent intent(Context context, int type) {
        return new Intent(Constants.BroadcastConstants.getRequiredAction(context)).putExtra("type", type);
    }

    private static Intent userIntent(Context context, int type) {
        Intent intent = intent(context, type);
        // With no user logged in, the intent goes out with only its type, and receivers read the
        // extras' defaults.
        User user = UserManager.getInstance().getCurrentUser();
        if (user != null) {
            intent.putExtra("app_uid", user.getAppUid()).putExtra("app_token", user.getAppToken())
                    .putExtra("login_type", user.getLoginType() == null ? -1 : user.getLoginType().getLoginType());
        }
        return intent;
    }
}
