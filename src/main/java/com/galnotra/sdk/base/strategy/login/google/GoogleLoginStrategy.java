/*
 * Signs a user in through Google Sign-In as one pre-login strategy. The constructor builds a
 * client that asks for an ID token for the configured client ID plus email and profile, and
 * registers a lifecycle observer with the SDK runtime. doPreLogin registers that observer again,
 * and doConnect revokes access before launching the sign-in intent, whose result returns through
 * the observer's onActivityResult to handleActivityResult. That method copies the account ID and
 * ID token into the shared login map and the extra info. notifyPreLoginFinish then queues any
 * error display on the main thread, removes the observer and hands the result to the base class.
 */
package com.galnotra.sdk.base.strategy.login.google;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.galnotra.sdk.R;
import com.galnotra.sdk.base.ActivityLifeCycleObserver;
import com.galnotra.sdk.base.SDKRuntime;
import com.galnotra.sdk.base.strategy.login.BaseLoginStrategy;
import com.galnotra.sdk.common.constant.LoginType;
import com.galnotra.sdk.common.util.CommonWidgetUtils;
import com.galnotra.sdk.common.util.LLog;

import java.util.HashMap;
import java.util.Map;

public class GoogleLoginStrategy extends BaseLoginStrategy {
    private GoogleSignInClient mGoogleSignInClient;
    private GoogleSignInOptions mGoogleSignInOptions;
    /**
     * Request code passed to startActivityForResult and matched in onActivityResult; results
     * carrying any other code are ignored by this strategy.
     */
    private static final int REQUEST_LOGIN_GOOGLE = 20001;
    private static final int REQUEST_GOOGLE_RESOLUTION = 20002;
    /**
     * One map reused across attempts: doPreLogin merges caller entries into it, a success adds
     * player_id and pass, and the same instance goes to getLoginInfo and every finish call, so
     * older keys stay until overwritten.
     */
    private final Map<String, String> mLocalLoginInfo = new HashMap<>();
    private static final String TAG = "GoogleLoginStrategy";

    /**
     * A null activity or an empty Google client ID returns early and leaves mGoogleSignInClient
     * null, so a later doPreLogin fails at once with 10026000.
     */
    protected GoogleLoginStrategy(Activity activity, LoginType type, PreLoginListener preLoginListener) {
        super(activity, type, preLoginListener);
        if (activity == null) {
            return;
        }
        String googleKey = SDKRuntime.getInstance().getConfigParmsInfo().getGoogleClientId();
        if (TextUtils.isEmpty(googleKey)){
            return;
        }
        // The observer is keyed to the activity's class name and forwards only
        // REQUEST_LOGIN_GOOGLE results to handleActivityResult.
        mActivityLifeCycleObserver = new ActivityLifeCycleObserver(activity.getClass().getName()) {
            @Override
            protected void onActivityResult(int requestCode, int resultCode, Intent data) {
                LLog.reportTraceLog(TAG, "onActivityResult requestCode = " + requestCode);
                if (requestCode == REQUEST_LOGIN_GOOGLE) {
                    handleActivityResult(requestCode, resultCode, data);
                }
            }

            @Override
            protected void onDestroy() {
                // When the activity is destroyed, the client signs out and revokes access, and any
                // exception from either call is only printed, so the observer is still removed
                // below.
                if (mGoogleSignInClient != null) {
                    try {
                        mGoogleSignInClient.signOut();
                        mGoogleSignInClient.revokeAccess();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                if (mActivityLifeCycleObserver != null) {
                    SDKRuntime.getInstance().deleteObserver(mActivityLifeCycleObserver);
                }
            }
        };
        // Registered immediately, and registered again by each doPreLogin, because every
        // notifyPreLoginFinish removes it.
        SDKRuntime.getInstance().addObserver(mActivityLifeCycleObserver, 1);
        try {
            // If building the options or the client throws, the error is logged and the client
            // stays null, which doPreLogin treats the same as a missing activity.
            mGoogleSignInOptions = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                    .requestIdToken(googleKey)
                    .requestEmail()
                    .requestProfile()
                    .build();
            mGoogleSignInClient = GoogleSignIn.getClient(activity, mGoogleSignInOptions);
        } catch (Exception e) {
            LLog.e(TAG, "GoogleLoginStrategy: " + e.getMessage(), e);
        }
    }

    /**
     * Reads the Google sign-in result and finishes the pre-login with it.
     */
    private void handleActivityResult(int requestCode, int resultCode, Intent data) {
        // The task is decoded from the returned intent, and isSuccessful decides which branch
        // reports the outcome.
        Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
        if (task.isSuccessful()) {
            try {
                GoogleSignInAccount account = task.getResult(ApiException.class);
                // A successful task with no account still counts as a failure, reported with
                // 10026001.
                if (account == null) {
                    notifyPreLoginFinish(false, 10026001, mLocalLoginInfo);
                    return;
                }
                String openID = account.getId();
                String accessToken = account.getIdToken();
                mLocalLoginInfo.put("player_id", openID);
                mLocalLoginInfo.put("pass", accessToken);
                // The same ID and ID token are also written to the inherited extra info under
                // third-party keys, alongside player_id and pass in the login map.
                mExtraInfo.putString("third_party_open_id", openID);
                mExtraInfo.putString("third_party_access_token", accessToken);
                notifyPreLoginFinish(true, 0, mLocalLoginInfo);
            } catch (ApiException e) {
                // The ApiException status code becomes the error code passed on, and it is also
                // reported through reportThirdErrorLog.
                notifyPreLoginFinish(false, e.getStatusCode(), mLocalLoginInfo);
                LLog.reportThirdErrorLog("login_google", String.valueOf(e.getStatusCode()), e.getMessage());
                e.printStackTrace();
            }
        } else {
            try {
                // On a failed task, an ApiException thrown by getResult supplies its status code
                // through the catch below; if getResult returns instead, the fixed code 10026002
                // is reported.
                GoogleSignInAccount account = task.getResult(ApiException.class);
                notifyPreLoginFinish(false, 10026002, mLocalLoginInfo);
                if (task.getException() != null) {
                    LLog.re("Google_Login_err", "errorCode = " + task.getException().toString());
                }
            } catch (ApiException e) {
                e.printStackTrace();
                notifyPreLoginFinish(false, e.getStatusCode(), mLocalLoginInfo);
                LLog.reportThirdErrorLog("login_google", String.valueOf(e.getStatusCode()), e.getMessage());
            }
        }

    }

    @Override
    public String getLoginName() {
        Activity activity = getActivity();
        if (activity != null) {
            // Uses the localized name when an activity exists; notifyPreLoginFinish also formats
            // it into the message shown for codes 114 and 12006.
            return activity.getResources().getString(R.string.lilith_sdk_google_login_name);
        }
        return super.getLoginName();
    }

    @Override
    public Map<String, String> getLoginInfo() {
        // Returns the live map itself, so callers see later updates made by handleActivityResult.
        return mLocalLoginInfo;
    }

    @Override
    protected void doPreLogin(Map<String, String> info) {
        if (info != null) {
            // Caller entries are merged before sign-in, and a null map skips the merge.
            mLocalLoginInfo.putAll(info);
        }
        Activity activity = this.getActivity();
        // Both the activity and the client are needed; without either, no intent is launched and
        // the attempt fails with 10026000.
        if (activity != null && mGoogleSignInClient != null) {
            // Each attempt registers again: every finish removes it.
            SDKRuntime.getInstance().addObserver(mActivityLifeCycleObserver, 1);
            doConnect(activity);
            return;
        }
        notifyPreLoginFinish(false, 10026000, mLocalLoginInfo);
    }

    private void doConnect(Activity activity) {
        try {
            // The sign-in intent is launched from onComplete whether or not the revoke succeeded,
            // since the listener never inspects the task; binding it to the activity ties the
            // callback to that activity's lifecycle.
            mGoogleSignInClient.revokeAccess().addOnCompleteListener(this.getActivity(), new OnCompleteListener<Void>() {
                @Override
                public void onComplete(Task<Void> task) {
                    Intent signInIntent = mGoogleSignInClient.getSignInIntent();
                    activity.startActivityForResult(signInIntent, REQUEST_LOGIN_GOOGLE);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            // If starting the revoke throws, the sign-in intent is launched directly, so the
            // attempt still proceeds.
            activity.startActivityForResult(mGoogleSignInClient.getSignInIntent(), REQUEST_LOGIN_GOOGLE);
        }
    }

    @Override
    protected void notifyPreLoginFinish(final boolean bSuccess, final int errCode, Map<String, String> info) {
        // Error UI appears only for failures while the inherited mHandlePreLoginErr flag is set;
        // it is posted to the main looper, so it runs after the observer removal and base call
        // below.
        if (!bSuccess && mHandlePreLoginErr) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    Activity activity = getActivity();
                    if (activity != null) {
                        switch (errCode) {
                            // Codes 114 and 12006 show a message formatted with the login name in
                            // both placeholders, -22 shows its own message, -20 shows nothing, and
                            // any other code gets the generic error.
                            case 114:
                            case 12006:
                                String loginName = getLoginName();
                                String content = activity.getString(R.string.lilith_sdk_abroad_err_login_bound, loginName, loginName);
                                CommonWidgetUtils.handleCommonError(activity, errCode, content);
                                break;
                            case -22:
                                CommonWidgetUtils.handleCommonError(activity, errCode, activity.getString(R.string.lilith_sdk_login_google_not_valid));
                                break;
                            case -20:
                                // canceled by the user: no error shown
                                break;
                            default:
                                CommonWidgetUtils.handleCommonError(activity, errCode);
                                break;
                        }
                    }
                }
            });
        }
        // Runs on success and failure alike; the next doPreLogin registers it again.
        SDKRuntime.getInstance().deleteObserver(mActivityLifeCycleObserver);
        super.notifyPreLoginFinish(bSuccess, errCode, info);
    }
}
