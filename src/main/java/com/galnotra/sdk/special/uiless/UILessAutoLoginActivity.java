/*
 * Hooks the UILess flow into CommonAutoLoginActivity by turning the login outcome into a
 * broadcast. outcomeReceiver listens on the SDK's required action and finishes the activity when a
 * success, switch or fail broadcast arrives.
 */
package com.galnotra.sdk.special.uiless;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import com.galnotra.sdk.account.interfaces.bean.ExtraInfo;
import com.galnotra.sdk.base.activity.CommonAutoLoginActivity;
import com.galnotra.sdk.base.autologin.AutoLoginUtil;
import com.galnotra.sdk.base.model.User;
import com.galnotra.sdk.common.constant.Constants;
import com.galnotra.sdk.common.constant.LoginType;
import com.galnotra.sdk.special.uiless.base.CommSendBroadcast;
import com.galnotra.sdk.special.uiless.base.CommonResultHandler;

/**
 * The UILess login: logs in with the stored account (a new guest account when none is stored)
 * behind a loading dialog showing the "message" extra, and closes once the login, switch or
 * fail broadcast has gone out.
 */
public class UILessAutoLoginActivity extends CommonAutoLoginActivity {
    /**
     * False marks a login that made a new guest account, which onLoginSuccess reports.
     */
    private boolean hadStoredUser;

    private final BroadcastReceiver outcomeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Other types, including any sent by other flows on this action, leave the activity
            // open.
            int type = intent.getIntExtra("type", 0);
            if (type == CommSendBroadcast.TYPE_LOGIN_SUCCESS || type == CommSendBroadcast.TYPE_SWITCH_SUCCESS
                    || type == CommSendBroadcast.TYPE_LOGIN_FAIL) {
                finish();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Taken before super.onCreate so the check sees the stored accounts as they were before
        // anything that call does.
        hadStoredUser = !AutoLoginUtil.INSTANCE.getReversedAutoLoginUsers().isEmpty();
        super.onCreate(savedInstanceState);
        // Registered after super.onCreate and unregistered in onDestroy, so the receiver lives
        // exactly as long as the activity.
        registerReceiver(outcomeReceiver, new IntentFilter(Constants.BroadcastConstants.getRequiredAction(this)));
        showLoadingDialog(getIntent().getStringExtra("message"));
    }

    @Override
    protected void onLoginSuccess(User user) {
        super.onLoginSuccess(user);
        if (!hadStoredUser) {
            // A missing session_id is reported as -1.
            reportUnExpectedQuickLogin(getIntent().getIntExtra("session_id", -1));
        }
        CommSendBroadcast.getInstance().sendLoginAccountSuccessBroadcast(this);
    }

    @Override
    protected void onLoginFail(int errorCode, ExtraInfo extra) {
        super.onLoginFail(errorCode, extra);
        CommonResultHandler.handleCommonLoginFail(this, errorCode, extra);
        // A user cancel sends no fail broadcast, so on that path the receiver does not finish the
        // activity.
        if (errorCode != CommonResultHandler.ERROR_USER_CANCELLING) {
            CommSendBroadcast.getInstance().sendLoginAccountFailBroadcast(this, LoginType.TYPE_AUTO_LOGIN, errorCode);
        }
    }

    @Override
    protected void onDestroy() {
        // The receiver is unregistered and the dialog dismissed before super.onDestroy, so neither
        // outlives the window.
        unregisterReceiver(outcomeReceiver);
        dismissDialog();
        super.onDestroy();
    }
}
