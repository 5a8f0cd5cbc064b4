/*
 * Base for transparent screens that log a user in automatically as soon as they open. onCreate
 * reads session_id and calls autoLogin. autoLogin builds abroad or domestic parameters from the
 * SDK's foreign flag and calls loginOrRegister. Its callback goes to onLoginSuccess or
 * onLoginFail, which subclasses may override and whose base versions only close the loading
 * dialog.
 */
package com.galnotra.sdk.base.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.galnotra.sdk.LilithSDK;
import com.galnotra.sdk.account.AccountServiceFactory;
import com.galnotra.sdk.account.abroad.bean.AbroadAutoLoginParams;
import com.galnotra.sdk.account.base.manager.UserManager;
import com.galnotra.sdk.account.domestic.params.DomesticAutoLoginParams;
import com.galnotra.sdk.account.interfaces.bean.AutoLoginParams;
import com.galnotra.sdk.account.interfaces.bean.ExtraInfo;
import com.galnotra.sdk.base.BaseActivity;
import com.galnotra.sdk.base.model.User;
import com.galnotra.sdk.common.constant.Constants;
import com.galnotra.sdk.common.util.CommonReportUtils;
import com.galnotra.sdk.common.util.LLog;
import com.galnotra.sdk.common.widget.LoadingDialog;
import com.galnotra.sdk.core.async.SimpleResultCallback;

/**
 * 其它界面实现SSO时继承的Activity
 */
public abstract class CommonAutoLoginActivity extends BaseActivity {
    private final String TAG = "CommonAutoLoginActivity";
    protected LoadingDialog mLoadingDialog;
    protected User mAutoLoginUser;

    /**
     * -1 when the Intent is null or lacks session_id. It is passed unchanged into the login
     * parameters.
     */
    private int session_id;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentWithTransparentView(true);
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        if (intent != null) {
            session_id = intent.getIntExtra("session_id", -1);
        }
        // Login starts right away with no explicit user, so the parameters carry only the session
        // id.
        autoLogin(null);
    }

    /**
     * Empty body: the back key does nothing, so the user cannot leave this screen with it while
     * login runs.
     */
    @Override
    public void onBackPressed() {

    }

    protected void autoLogin(User user) {
        AutoLoginParams params;
        if (LilithSDK.getInstance().isForeign()) {
            params = new AbroadAutoLoginParams();
        } else {
            params = new DomesticAutoLoginParams();
        }
        params.setSessionId(session_id);
        // A null user leaves the parameters' user unset instead of setting it to null.
        if (user != null) {
            params.setUser(user);
        }
        AccountServiceFactory.getInstance().loginOrRegister(this, params, new SimpleResultCallback<User, ExtraInfo>() {
            @Override
            public void onSuccess(User user) {
                onLoginSuccess(user);
            }

            @Override
            public void onError(int errorCode, String errorMsg, ExtraInfo extra) {
                onLoginFail(errorCode, extra);
            }
        });
    }

    protected void onLoginFail(int errorCode, ExtraInfo extra) {
        dismissDialog();
        // The failure is only logged here. Retrying, reporting or finishing is left to subclasses.
        LLog.re(TAG, "onLoginFail, errCode =" + errorCode);
    }

    protected void onLoginSuccess(User user) {
        dismissDialog();
    }

    protected void reportUnExpectedQuickLogin(int sessionId) {
        // Nothing is reported or broadcast when auto login is not supported. Otherwise the report
        // is sent before the type 51 broadcast.
        if (UserManager.getInstance().isAutoLoginSupported()) {
            CommonReportUtils.sendUnexpectedLoginType(sessionId);
            Intent broadcast = new Intent(
                    Constants.BroadcastConstants.getRequiredAction(this));
            broadcast.putExtra("type", 51);
            sendBroadcast(broadcast);
        }
    }


    public void dismissDialog() {
        if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
            mLoadingDialog.dismiss();
        }
    }

    protected void showLoadingDialog(final String msg) {
        // Any dialog still showing is dismissed before the reference is replaced. An empty msg
        // keeps the dialog's default text.
        if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
            mLoadingDialog.dismiss();
        }
        mLoadingDialog = new LoadingDialog(this);
        if (!TextUtils.isEmpty(msg)) {
            mLoadingDialog.setText(msg);
        }
        mLoadingDialog.show();
    }
}
