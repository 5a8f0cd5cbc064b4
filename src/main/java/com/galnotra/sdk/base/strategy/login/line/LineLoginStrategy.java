/*
 * Signs a user in through the LINE SDK as one pre-login strategy. The constructor creates a
 * lifecycle observer and registers it with the SDK runtime. doPreLogin merges caller parameters
 * into the shared login map, registers the observer again and launches the LINE login intent for
 * the configured channel with profile, email and OpenID scopes and the SDK locale. The observer's
 * onActivityResult maps the LINE response code to success or a numeric error code, storing the raw
 * ID token as pass and the profile user ID as player_id. notifyPreLoginFinish queues a toast or
 * error display, removes the observer and passes the result to the base class.
 */
package com.galnotra.sdk.base.strategy.login.line;

import android.app.Activity;
import android.content.Intent;
import android.widget.Toast;

import com.galnotra.sdk.R;
import com.galnotra.sdk.base.ActivityLifeCycleObserver;
import com.galnotra.sdk.base.SDKRuntime;
import com.galnotra.sdk.base.config.SDKConfig;
import com.galnotra.sdk.base.manager.ThreadManager;
import com.galnotra.sdk.base.strategy.login.BaseLoginStrategy;
import com.galnotra.sdk.common.constant.LoginType;
import com.galnotra.sdk.common.util.CommonWidgetUtils;
import com.galnotra.sdk.common.util.LLog;
import com.galnotra.sdk.common.widget.CommonToast;
import com.linecorp.linesdk.LineIdToken;
import com.linecorp.linesdk.LineProfile;
import com.linecorp.linesdk.Scope;
import com.linecorp.linesdk.auth.LineAuthenticationParams;
import com.linecorp.linesdk.auth.LineLoginApi;
import com.linecorp.linesdk.auth.LineLoginResult;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

public class LineLoginStrategy extends BaseLoginStrategy {
    private final Map<String, String> mLocalLoginInfo = new HashMap<>();
    /**
     * Matched in onActivityResult; a result with any other code is logged and dropped without
     * finishing the pre-login.
     */
    private static final int REQUEST_CODE = 100001;
    private final static String TAG = "LineLoginStrategy";

    /**
     * With a null activity no observer is created; doPreLogin then fails with 10028004 before it
     * would register one.
     */
    protected LineLoginStrategy(Activity activity, LoginType type, PreLoginListener preLoginListener) {
        super(activity, type, preLoginListener);
        if (activity == null) {
            return;
        }
        mActivityLifeCycleObserver = new ActivityLifeCycleObserver(activity.getClass().getName()) {
            @Override
            protected void onActivityResult(int requestCode, int resultCode, Intent data) {
                if (requestCode != REQUEST_CODE) {
                    LLog.e(TAG, "Unsupported Request");
                    return;
                }
                LineLoginResult result = LineLoginApi.getLoginResultFromIntent(data);
                switch (result.getResponseCode()) {
                    case SUCCESS:
                        // Token and profile are each null-guarded, and success is reported even
                        // when one is missing, so pass or player_id may keep a value from caller
                        // parameters or an earlier attempt.
                        LineIdToken lineIdToken = result.getLineIdToken();
                        if (lineIdToken != null) {
                            String token = lineIdToken.getRawString();
                            mLocalLoginInfo.put("pass", token);
                        }
                        LineProfile lineProfile = result.getLineProfile();
                        if (lineProfile != null) {
                            String userId = lineProfile.getUserId();
                            mLocalLoginInfo.put("player_id", userId);
                        }
                        notifyPreLoginFinish(true, 0, mLocalLoginInfo);
                        break;
                    // INTERNAL_ERROR maps to 10028003, the same code doPreLogin reports when
                    // building or launching the intent throws.
                    case INTERNAL_ERROR:
                        notifyPreLoginFinish(false, 10028003, mLocalLoginInfo);
                        LLog.d(TAG, "Login FAILED: " + result.getErrorData());
                        break;
                    case SERVER_ERROR:
                        LLog.d(TAG, "Login FAILED: " + result.getErrorData());
                        notifyPreLoginFinish(false, 10028001, mLocalLoginInfo);
                        break;
                    case NETWORK_ERROR:
                        LLog.d(TAG, "Login FAILED: " + result.getErrorData());
                        notifyPreLoginFinish(false, 10028002, mLocalLoginInfo);
                        break;
                    // Both CANCEL and AUTHENTICATION_AGENT_ERROR map to -20, which
                    // notifyPreLoginFinish shows as a cancel toast instead of an error.
                    case CANCEL:
                    case AUTHENTICATION_AGENT_ERROR:
                        LLog.d(TAG, "LINE Login Canceled by user.");
                        notifyPreLoginFinish(false, -20, mLocalLoginInfo);
                        break;
                    // Any other response code ends as -1 and so gets the generic third-party
                    // failure message.
                    default:
                        LLog.e(TAG, "Login FAILED " + result.getErrorData());
                        notifyPreLoginFinish(false, -1, mLocalLoginInfo);
                        break;
                }
            }

            @Override
            protected void onDestroy() {
                // On destroy the observer only unregisters itself; unlike the Google strategy, it
                // makes no sign-out call.
                if (mActivityLifeCycleObserver != null) {
                    SDKRuntime.getInstance().deleteObserver(mActivityLifeCycleObserver);
                }
            }
        };
        SDKRuntime.getInstance().addObserver(mActivityLifeCycleObserver, 1);
    }


    @Override
    public Map<String, String> getLoginInfo() {
        // Returns the same map instance that the result handler fills, not a snapshot.
        return mLocalLoginInfo;
    }

    @Override
    protected void doPreLogin(Map<String, String> extParams) {
        if (extParams != null) {
            mLocalLoginInfo.putAll(extParams);
        }
        Activity activity = getActivity();
        if (activity == null) {
            // Without an activity there is nothing to launch the intent from, so the attempt fails
            // at once with 10028004.
            notifyPreLoginFinish(false, 10028004, mLocalLoginInfo);
            return;
        }
        // Each attempt registers again: every finish removes it.
        SDKRuntime.getInstance().addObserver(mActivityLifeCycleObserver, 1);
        try {
            LLog.d(TAG, "doPreLogin: locale " + SDKConfig.INSTANCE.getLocale());
            // The channel ID is read from the runtime config at each attempt, and the SDK locale
            // is used both for the log line above and as the login screen's UI locale.
            Intent loginIntent = LineLoginApi.getLoginIntent(
                    activity,
                    SDKRuntime.getInstance().getConfigParmsInfo().getLineChannelId(),
                    new LineAuthenticationParams.Builder()
                            .scopes(Arrays.asList(Scope.PROFILE, Scope.OC_EMAIL, Scope.OPENID_CONNECT))
                            .uiLocale(SDKConfig.INSTANCE.getLocale())
                            .build());
            activity.startActivityForResult(loginIntent, REQUEST_CODE);
        } catch (Exception e) {
            LLog.e("ERROR", e.toString());
            // Any exception while building or starting the intent finishes with 10028003, and the
            // finish call removes the observer just registered.
            notifyPreLoginFinish(false, 10028003, mLocalLoginInfo);
        }
    }

    @Override
    protected void notifyPreLoginFinish(boolean bSuccess, int errCode, Map<String, String> info) {
        if (!bSuccess && mHandlePreLoginErr) {
            // Posted through ThreadManager's handler, so the display runs after the observer
            // removal and base call below; nothing is shown if the activity is gone by then.
            ThreadManager.getUIHandler().post(() -> {
                Activity activity = getActivity();
                if (activity != null) {
                    // Only -20 gets the short cancel toast; every other failure code goes to
                    // handleCommonError with the third-party login failure text.
                    if (errCode == -20) {
                        CommonToast.makeCommonText(activity, activity.getString(R.string.lilith_sdk_cancel_login), Toast.LENGTH_SHORT).show();
                    } else {
                        CommonWidgetUtils.handleCommonError(activity, errCode,
                                activity.getString(R.string.lilith_sdk_third_login_fail));
                    }
                }
            });
        }
        // Removed on every outcome; the next doPreLogin registers it again.
        SDKRuntime.getInstance().deleteObserver(mActivityLifeCycleObserver);
        super.notifyPreLoginFinish(bSuccess, errCode, info);
    }
}
