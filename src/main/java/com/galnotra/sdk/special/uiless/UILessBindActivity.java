/*
 * Builds a button list of login types and runs the chosen third-party login through its strategy,
 * with this activity as the PreLoginListener. The info from onSuccess is kept in mLoginInfo and
 * then either sent to BindHandler for the current user or used by login. Bind replies come back
 * through bindObserver to onBindResult. Every ending sends a broadcast through CommSendBroadcast
 * and finishes, except a user cancel during login, which leaves the list open.
 */
package com.galnotra.sdk.special.uiless;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galnotra.sdk.R;
import com.galnotra.sdk.account.AccountServiceFactory;
import com.galnotra.sdk.account.base.handler.BindHandler;
import com.galnotra.sdk.account.base.manager.UserManager;
import com.galnotra.sdk.account.interfaces.bean.ExtraInfo;
import com.galnotra.sdk.account.interfaces.bean.LoginParams;
import com.galnotra.sdk.base.NotifyLifeCycle;
import com.galnotra.sdk.base.activity.BaseDialogActivity;
import com.galnotra.sdk.base.handler.HandlerFactory;
import com.galnotra.sdk.base.listener.SingleClickListener;
import com.galnotra.sdk.base.model.User;
import com.galnotra.sdk.base.observer.BaseObserver;
import com.galnotra.sdk.base.strategy.DependencyManager;
import com.galnotra.sdk.base.strategy.login.BaseLoginStrategy;
import com.galnotra.sdk.common.constant.LoginType;
import com.galnotra.sdk.core.async.SimpleResultCallback;
import com.galnotra.sdk.special.uiless.base.CommSendBroadcast;
import com.galnotra.sdk.special.uiless.base.CommonResultHandler;

import java.util.HashMap;
import java.util.Map;

/**
 * The login types the account can bind: email (its own screen) and each third party the SDK has a
 * strategy for. ACTION_TYPE 2 binds the choice to the current user; 11 (switch or link) binds it,
 * or logs in to the account it is already bound to; 3 logs in with it.
 */
@NotifyLifeCycle
public class UILessBindActivity extends BaseDialogActivity implements BaseLoginStrategy.PreLoginListener {
    public static final int ACTION_BIND = 2;
    public static final int ACTION_LOGIN = 3;
    public static final int ACTION_SWITCH_OR_LINK = 11;
    // bind replies of a login already bound to another account
    private static final int ERROR_BOUND = 114;
    private static final int ERROR_BOUND_OTHER = 12006;

    private int mActionType;
    /**
     * Set by choose before a strategy starts; the later callbacks and broadcasts all use it.
     */
    private LoginType mLoginType;
    /**
     * Holds the last login result plus type and auth_type, but never the user's app uid or token,
     * so login can reuse it as it is.
     */
    private final Map<String, String> mLoginInfo = new HashMap<>();

    private final BaseObserver bindObserver = new BaseObserver() {
        @Override
        protected void onUpdate(int cmd, boolean success, Object[] data) {
            // Only cmd 7 is handled, and data[0] must hold an Integer, which is passed on as the
            // error code.
            if (cmd == 7) {
                onBindResult(success, (Integer) data[0]);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A missing ACTION_TYPE means bind.
        mActionType = getIntent().getIntExtra("ACTION_TYPE", ACTION_BIND);
        LinearLayout list = new LinearLayout(this);
        list.setOrientation(LinearLayout.VERTICAL);
        TextView title = new TextView(this);
        title.setText(mActionType == ACTION_LOGIN ? R.string.lilith_sdk_new_login : R.string.lilith_sdk_bind_account);
        list.addView(title);
        // Login mode offers no email choice; bind and switch-or-link modes list it first.
        if (mActionType != ACTION_LOGIN) {
            addChoice(list, getString(R.string.lilith_sdk_email), LoginType.TYPE_EMAIL_LOGIN);
        }
        for (LoginType type : LoginType.values()) {
            // A type is listed when its bind type is not negative and the SDK has a strategy for
            // it.
            if (type.getBindType() >= 0 && DependencyManager.getInstance().hasLoginStrategy(type)) {
                // The label is the enum name without TYPE_ and _LOGIN; for example, TYPE_X_LOGIN
                // shows as X.
                addChoice(list, type.name().replace("TYPE_", "").replace("_LOGIN", ""), type);
            }
        }
        setContentView(list);
        addObserver(bindObserver, 0);
    }

    private void addChoice(LinearLayout list, String name, final LoginType type) {
        Button button = new Button(this);
        button.setText(name);
        button.setOnClickListener(new SingleClickListener(v -> choose(type)));
        list.addView(button);
    }

    private void choose(LoginType type) {
        mLoginType = type;
        if (type == LoginType.TYPE_EMAIL_LOGIN) {
            // The email screen always gets ACTION_BIND, whatever this screen's action, and this
            // list closes.
            startActivity(new Intent(this, UILessBindEmailActivity.class).putExtra("ACTION_TYPE", ACTION_BIND));
            finish();
            return;
        }
        BaseLoginStrategy strategy = DependencyManager.getInstance().getLoginStrategy(this, type, this);
        // With no strategy for the type, nothing starts and the list stays open.
        if (strategy != null) {
            strategy.startLogin();
        }
    }

    @Override
    public void onSuccess(int loginType, Map<String, String> info, BaseLoginStrategy strategy) {
        mLoginInfo.clear();
        mLoginInfo.putAll(info);
        mLoginInfo.put("type", String.valueOf(mLoginType.getLoginType()));
        // The strategy's own auth_type wins, and the login type's value is only a fallback.
        if (!mLoginInfo.containsKey("auth_type")) {
            mLoginInfo.put("auth_type", String.valueOf(mLoginType.getAuthType()));
        }
        User user = UserManager.getInstance().getCurrentUser();
        // With no current user there is nothing to bind to, so even a bind falls back to login.
        if (mActionType == ACTION_LOGIN || user == null) {
            login();
            return;
        }
        // The uid and token go into a copy, so mLoginInfo stays fit for a later login. The bind
        // reply arrives through bindObserver.
        Map<String, String> params = new HashMap<>(mLoginInfo);
        params.put("app_uid", String.valueOf(user.getAppUid()));
        params.put("app_token", user.getAppToken());
        HandlerFactory.get(BindHandler.class).accountBind(params, strategy.getExtraInfo());
    }

    @Override
    public void onFail(int errCode, Map<String, String> info, BaseLoginStrategy strategy) {
        // The failure is broadcast as a login fail or a bind fail, depending on this screen's
        // action.
        if (mActionType == ACTION_LOGIN) {
            CommSendBroadcast.getInstance().sendLoginAccountFailBroadcast(this, mLoginType, errCode);
        } else {
            CommSendBroadcast.getInstance().sendBindAccountBroadcast(this, false, mLoginType, errCode);
        }
        finish();
    }

    private void onBindResult(boolean success, int errCode) {
        // With action 11, a failed bind with 114 or 12006 turns into a login with the same info.
        // With action 2, the same reply is simply broadcast as a bind failure.
        if (!success && mActionType == ACTION_SWITCH_OR_LINK
                && (errCode == ERROR_BOUND || errCode == ERROR_BOUND_OTHER)) {
            login();
            return;
        }
        CommSendBroadcast.getInstance().sendBindAccountBroadcast(this, success, mLoginType, errCode);
        finish();
    }

    private void login() {
        // A fresh copy, so later changes to mLoginInfo don't reach this request.
        LoginParams params = new LoginParams(mLoginType, new HashMap<>(mLoginInfo));
        AccountServiceFactory.getInstance().loginOrRegister(this, params, new SimpleResultCallback<User, ExtraInfo>() {
            @Override
            public void onSuccess(User user) {
                // A plain login is also reported as a switch success.
                CommSendBroadcast.getInstance().sendSwitchAccountSuccessBroadcast(UILessBindActivity.this);
                finishAll();
            }

            @Override
            public void onError(int errCode, String message, ExtraInfo extra) {
                CommonResultHandler.handleCommonLoginFail(UILessBindActivity.this, errCode, extra);
                // On a user cancel nothing is broadcast, and the list stays open for another
                // choice.
                if (errCode != CommonResultHandler.ERROR_USER_CANCELLING) {
                    CommSendBroadcast.getInstance().sendLoginAccountFailBroadcast(UILessBindActivity.this,
                            mLoginType, errCode);
                    finish();
                }
            }
        });
    }
}
