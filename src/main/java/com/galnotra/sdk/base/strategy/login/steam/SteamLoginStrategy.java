/*
 * Runs a Steam pre-login in three hops. doPreLogin registers two observers and asks
 * SteamLoginHandler for a login URL. The handler's reply reaches steamLoginObserver, which opens
 * SteamBrowserActivity on that URL. The browser's activity result then comes back through the
 * lifecycle observer to handleSteamLoginResult. localLoginInfo is shared across these hops and
 * across attempts: caller entries are merged in, and player_id and pass are added on success.
 * Success and each failure path end in notifyPreLoginFinish, which unregisters the lifecycle
 * observer.
 */
package com.galnotra.sdk.base.strategy.login.steam;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.galnotra.sdk.account.base.handler.SteamLoginHandler;
import com.galnotra.sdk.account.base.observer.SteamLoginObserver;
import com.galnotra.sdk.base.ActivityLifeCycleObserver;
import com.galnotra.sdk.base.SDKRuntime;
import com.galnotra.sdk.base.handler.HandlerFactory;
import com.galnotra.sdk.base.strategy.login.BaseLoginStrategy;
import com.galnotra.sdk.common.constant.LoginType;
import com.galnotra.sdk.common.util.CommonWidgetUtils;
import com.galnotra.sdk.common.util.LLog;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class SteamLoginStrategy extends BaseLoginStrategy {

    private static final String TAG = "SteamLoginStrategy";

    /**
     * Request code for the browser activity; handleActivityResult ignores results with any other
     * code, so it must match the startActivityForResult call.
     */
    private static final int STEAM_REQUEST_CODE = 10003;

    /**
     * Passed to SteamBrowserActivity as the "path" extra alongside the login URL.
     */
    private static final String FILE_RESPONSE_LOGIN_REDIRECT_RESULT =
        "/v2/api/sdk/account/login_redirect_result";

    /**
     * Login parameters accumulated by this strategy instance and handed to every
     * notifyPreLoginFinish call; it is never cleared, so entries from an earlier attempt stay
     * unless overwritten.
     */
    private final HashMap<String, String> localLoginInfo = new HashMap<>();

    /**
     * One-shot listener for the login URL request sent from doPreLogin; both callbacks unregister
     * it first, so doPreLogin must add it again before each new request.
     */
    private final SteamLoginObserver steamLoginObserver = new SteamLoginObserver() {
        @Override
        public void onSuccess(Map<String, String> sendParams, JSONObject data) {
            super.onSuccess(sendParams, data);
            SDKRuntime.getInstance().deleteObserver(this);
            LLog.d(TAG, "onSuccess: data = " + data + ", observer = " + this);
            startSteamLoginWebActivity(data);
        }

        @Override
        public void onFail(Map<String, String> sendParams, int errCode) {
            super.onFail(sendParams, errCode);
            SDKRuntime.getInstance().deleteObserver(this);
            LLog.d(TAG, "onFail: errCode = " + errCode);
            // The handler's error code is forwarded unchanged as the pre-login failure code.
            SteamLoginStrategy.this.notifyPreLoginFinish(false, errCode, localLoginInfo);
        }
    };

    protected SteamLoginStrategy(final Activity activity,
        LoginType loginType, PreLoginListener listener) {
        super(activity, loginType, listener);

        LLog.d(TAG, "init: ");
        if (activity != null) {
            // Forwards activity results from the host activity. notifyPreLoginFinish drops this
            // observer and doPreLogin adds it again, so results that arrive between attempts are
            // not handled.
            mActivityLifeCycleObserver = new ActivityLifeCycleObserver(activity.getClass().getName()) {
                @Override
                protected void onActivityResult(int requestCode, int resultCode, Intent data) {
                    super.onActivityResult(requestCode, resultCode, data);
                    handleActivityResult(requestCode, resultCode, data);
                }

                @Override
                protected void onDestroy() {
                    super.onDestroy();
                    SDKRuntime.getInstance().deleteObserver(this);
                }
            };
            SDKRuntime.getInstance().addObserver(mActivityLifeCycleObserver);
        }
    }

    private void handleActivityResult(int requestCode, int resultCode, Intent data) {
        // Results for other request codes belong to other callers of the host activity and are
        // ignored.
        if (requestCode == STEAM_REQUEST_CODE) {
            LLog.d(TAG, "onActivityResult: requestCode = " + requestCode
                + ", resultCode = " + resultCode + ", data = " + data);
            // Cancel maps to -20, which notifyPreLoginFinish finishes without an error dialog.
            // Result codes other than cancel and RESULT_OK leave the login unfinished.
            if (resultCode == Activity.RESULT_CANCELED) {
                notifyPreLoginFinish(false, -20, localLoginInfo);
            } else if (resultCode == Activity.RESULT_OK) {
                handleSteamLoginResult(data);
            }
        }
    }

    /**
     * Opens the in-app browser on the URL from the handler reply. A missing activity or reply
     * fails with 10026500, and an exception while building or launching the intent fails with
     * 10026501. A reply without "url" still launches, with an empty URL, since optString returns
     * "" for absent keys.
     */
    private void startSteamLoginWebActivity(JSONObject data) {
        try {
            if (getActivity() != null && data != null) {
                String webUrl = data.optString("url");
                Intent intent = new Intent(getActivity(), SteamBrowserActivity.class);
                intent.putExtra("extra_url", webUrl);
                intent.putExtra("path", FILE_RESPONSE_LOGIN_REDIRECT_RESULT);
                LLog.reportTraceLog(TAG, "startSteamLoginWebActivity: " + webUrl);
                getActivity().startActivityForResult(intent, STEAM_REQUEST_CODE);
            } else {
                notifyPreLoginFinish(false, 10026500, localLoginInfo);
            }
        } catch (Exception e) {
            LLog.re(TAG, "startSteamLoginWebActivity fail", e);
            notifyPreLoginFinish(false, 10026501, localLoginInfo);
        }
    }

    /**
     * Parses the "steam_response" JSON extra returned by the browser. For example,
     * {"result":{"code":0},"data":{"pass":"p","player_id":"42"}} stores player_id 42 and pass p,
     * then succeeds. {"result":{"code":7}} fails with 7 and logs third-party error "7". Any parse
     * or lookup exception, such as a missing "data" object, fails with 10026502, and a null intent
     * fails with the initial 10026500.
     */
    private void handleSteamLoginResult(Intent data) {
        int err = 10026500;
        if (data != null) {
            String response = data.getStringExtra("steam_response");
            // the response carries the login pass, so only its presence is logged
            LLog.reportTraceLog(TAG, "handleSteamLoginResult: response received = " + (response != null));
            try {
                JsonObject resp = JsonParser.parseString(response).getAsJsonObject();
                LLog.d(TAG, "handleSteamLoginResult: resp parsed");
                JsonObject result = resp.get("result").getAsJsonObject();
                if (result != null) {
                    err = result.get("code").getAsInt();
                }

                if (err == 0) {
                    JsonObject respData = resp.get("data").getAsJsonObject();
                    String pass = respData.get("pass").getAsString();
                    String userId = respData.get("player_id").getAsString();
                    // Credentials are written into the shared map before notifying, so the
                    // listener receives them together with the caller's original entries.
                    localLoginInfo.put("player_id", userId);
                    localLoginInfo.put("pass", pass);
                    notifyPreLoginFinish(true, err, localLoginInfo);
                } else {
                    notifyPreLoginFinish(false, err, localLoginInfo);
                    LLog.reportThirdErrorLog("login_steam", String.valueOf(err), "");
                }
            } catch (Exception e) {
                LLog.re(TAG, "handleSteamLoginResult: fail", e);
                err = 10026502;
                notifyPreLoginFinish(false, err, localLoginInfo);
            }
        } else {
            notifyPreLoginFinish(false, err, localLoginInfo);
        }
    }

    /**
     * Starts an attempt. Caller entries are merged first, so even the early failure reports them.
     * Both observers are registered before the URL request is sent, so the handler reply and the
     * later activity result both have a listener in place.
     */
    @Override
    protected void doPreLogin(Map<String, String> loginInfo) {
        LLog.d(TAG, "doPreLogin: ");
        if (loginInfo != null) {
            localLoginInfo.putAll(loginInfo);
        }

        if (getActivity() == null) {
            notifyPreLoginFinish(false, 10026500, localLoginInfo);
            return;
        }

        SDKRuntime.getInstance().addObserver(mActivityLifeCycleObserver);
        SDKRuntime.getInstance().addObserver(steamLoginObserver);
        HandlerFactory.get(SteamLoginHandler.class).getSteamLoginUrl();
    }

    /**
     * The error dialog is posted to the main looper, so it is built on the UI thread whichever
     * thread calls this. It is skipped on success, when mHandlePreLoginErr is off, when the
     * activity is gone by the time the post runs, and for -20. The lifecycle observer is removed
     * before the base class is told, which ends result forwarding for this attempt.
     */
    @Override
    protected void notifyPreLoginFinish(boolean success, final int errorCode, Map<String, String> info) {
        LLog.reportTraceLog(TAG, "success = " +
            success + ", errorCode = " + errorCode);
        if (!success && mHandlePreLoginErr) {
            new Handler(Looper.getMainLooper()).post(() -> {
                Activity activity = getActivity();
                if (activity != null && errorCode != -20) {
                    CommonWidgetUtils.handleCommonError(activity, errorCode);
                }
            });
        }
        SDKRuntime.getInstance().deleteObserver(mActivityLifeCycleObserver);
        super.notifyPreLoginFinish(success, errorCode, info);
    }
}
