/*
 * A strategy starts through startLogin, through doAction with ACTION_GET_TOKEN, or through
 * startActionReAuth; all of them run the subclass's doPreLogin, which reports back through
 * notifyPreLoginFinish. That method answers a pending re-auth key first, then gives the result to
 * a pending get-token listener or, failing that, to the PreLoginListener. Each pending value is
 * cleared once used, so it serves a single outcome.
 */
package com.galnotra.sdk.base.strategy.login;

import android.app.Activity;
import android.os.Bundle;

import com.galnotra.sdk.base.ActivityLifeCycleObserver;
import com.galnotra.sdk.base.share.RemoteCallbackManager;
import com.galnotra.sdk.common.constant.ActionConstants;
import com.galnotra.sdk.common.constant.LoginType;

import java.util.HashMap;
import java.util.Map;

/**
 * Base of the third-party login and share strategies (made by DependencyManager): startLogin runs
 * the subclass's doPreLogin, which ends in one notifyPreLoginFinish that tells the listener.
 */
public abstract class BaseLoginStrategy {

    public interface PreLoginListener {
        /**
         * @param loginType the strategy's login type value
         * @param info      the login info (player_id, pass, ...)
         */
        void onSuccess(int loginType, Map<String, String> info, BaseLoginStrategy strategy);

        /**
         * @param errCode the strategy's error code (-20: cancelled by the user)
         */
        void onFail(int errCode, Map<String, String> info, BaseLoginStrategy strategy);
    }

    public interface ActionListener {
        void onResult(boolean success, int errCode, Bundle info);
    }

    private final Activity mActivity;
    private final LoginType mType;
    private final PreLoginListener mPreLoginListener;
    /**
     * Set by startActionReAuth; while set, the next outcome is also sent to RemoteCallbackManager
     * under this key.
     */
    private String mReAuthCallbackKey;
    /**
     * Set by doAction for a get-token request; while set, it takes the next outcome instead of the
     * PreLoginListener.
     */
    private ActionListener mGetTokenListener;

    /** Set by strategies that need the host activity's results; they add and remove it themselves. */
    protected ActivityLifeCycleObserver mActivityLifeCycleObserver;
    /** Third-party values a bind keeps with the account (third_party_open_id, third_party_access_token). */
    protected final Bundle mExtraInfo = new Bundle();
    /** Whether a failed pre-login shows the SDK's error UI. */
    protected boolean mHandlePreLoginErr = true;

    protected BaseLoginStrategy(Activity activity, LoginType type, PreLoginListener listener) {
        mActivity = activity;
        mType = type;
        mPreLoginListener = listener;
    }

    public Activity getActivity() {
        return mActivity;
    }

    public LoginType getType() {
        return mType;
    }

    public Bundle getExtraInfo() {
        return mExtraInfo;
    }

    /** The name shown in messages, e.g. "Tiktok" for TYPE_TIKTOK_LOGIN. */
    public String getLoginName() {
        // TYPE_GOOGLE_LOGIN loses its prefix and suffix to give GOOGLE, and then only its first
        // letter stays upper-case: Google.
        String name = mType.name().replace("TYPE_", "").replace("_LOGIN", "");
        return name.charAt(0) + name.substring(1).toLowerCase();
    }

    public Map<String, String> getLoginInfo() {
        return new HashMap<>();
    }

    public void startLogin() {
        doPreLogin(new HashMap<>());
    }

    protected abstract void doPreLogin(Map<String, String> info);

    protected void notifyPreLoginFinish(boolean success, int errCode, Map<String, String> info) {
        if (mReAuthCallbackKey != null) {
            Bundle result = new Bundle();
            if (info != null) {
                // Each info entry becomes a string extra, so the remote caller gets the same keys,
                // such as player_id and pass.
                for (Map.Entry<String, String> e : info.entrySet()) result.putString(e.getKey(), e.getValue());
            }
            RemoteCallbackManager.getInstance().callbackRemote(mReAuthCallbackKey, success, errCode, result);
            // Cleared so a later login does not answer the same key again.
            mReAuthCallbackKey = null;
        }
        if (mGetTokenListener != null) {
            // the get-token action takes the outcome in place of the pre-login listener
            ActionListener listener = mGetTokenListener;
            // Cleared before the call, so a login that the listener starts itself reports to the
            // PreLoginListener.
            mGetTokenListener = null;
            Bundle token = new Bundle();
            if (info != null) {
                // pass is returned as token and player_id as user_id; a missing key gives a null
                // value.
                token.putString("token", info.get("pass"));
                token.putString("user_id", info.get("player_id"));
            }
            listener.onResult(success, errCode, token);
            // A get-token outcome never reaches the PreLoginListener, though a re-auth key set at
            // the same time was already answered above.
            return;
        }
        if (mPreLoginListener == null) {
            return;
        }
        if (success) {
            mPreLoginListener.onSuccess(mType.getLoginType(), info, this);
        } else {
            mPreLoginListener.onFail(errCode, info, this);
        }
    }

    /**
     * ACTION_GET_TOKEN logs in and answers with the third party's token (pass) and user id
     * (player_id); a strategy that shares overrides this; other actions fail with -1.
     */
    public void doAction(int type, Bundle params, ActionListener listener) {
        if (type == ActionConstants.ACTION_GET_TOKEN && listener != null) {
            // Stored before startLogin because a subclass may report its outcome synchronously
            // inside doPreLogin.
            mGetTokenListener = listener;
            startLogin();
        } else if (listener != null) {
            // With a null listener, every action type, ACTION_GET_TOKEN included, does nothing.
            listener.onResult(false, -1, new Bundle());
        }
    }

    /**
     * Logs in again; the outcome also answers the remote callback under params'
     * action_callback_key, with the login info.
     */
    public void startActionReAuth(int requestType, Bundle params) {
        // A null params or a missing key clears any earlier pending key, so this login then
        // answers no remote callback.
        mReAuthCallbackKey = params == null ? null : params.getString(ActionConstants.ATTR_ACTION_CALLBACK_KEY);
        startLogin();
    }

    public void cancel() {
    }
}
