/*
 * Performs TikTok sign-in through the TikTok Open SDK with PKCE. doPreLogin checks the configured
 * client key and redirect URI, builds an AuthRequest with a fresh code verifier, launches
 * authorization and starts observing for the returned intent. The observer hands that intent to
 * handleAuthResult, which uses the stored AuthApi and AuthRequest to read the auth code. It
 * reports the code, with the verifier, through notifyPreLoginFinish. That method shows any error
 * UI, informs the base class and then calls cancel, which clears the pending request so each
 * attempt starts again from doPreLogin.
 */
package com.galnotra.sdk.base.strategy.login.tiktok;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.Toast;

import com.galnotra.sdk.R;
import com.galnotra.sdk.base.config.SDKConfig;
import com.galnotra.sdk.base.strategy.login.BaseLoginStrategy;
import com.galnotra.sdk.common.constant.LoginType;
import com.galnotra.sdk.common.util.CommonWidgetUtils;
import com.galnotra.sdk.common.util.LLog;
import com.galnotra.sdk.common.widget.CommonToast;
import com.tiktok.open.sdk.auth.AuthApi;
import com.tiktok.open.sdk.auth.AuthRequest;
import com.tiktok.open.sdk.auth.AuthResponse;
import com.tiktok.open.sdk.auth.utils.PKCEUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * tiktok登录策略V2
 */
public class TikTokLoginStrategyV2 extends BaseLoginStrategy {

    private static final String TAG = "TikTokLoginStrategyV2";

    /**
     * TikTok AuthApi 用于拉起TikTok授权和接收响应
     */
    private AuthApi mAuthApi;

    /**
     * Request of the attempt in flight; set only after a successful launch, and read by
     * handleAuthResult for the redirect URI and code verifier.
     */
    private AuthRequest mAuthRequest;

    /**
     * Caller entries plus, on success, player_id, pass and code_verifier; it is never cleared, so
     * values persist between attempts.
     */
    private final Map<String, String> mLocalLoginInfo = new HashMap<>();

    private final TikTokAuthResultObserver mAuthResultObserver = new TikTokAuthResultObserver() {
        @Override
        public void onAuthResult(Intent resultIntent) {
            // 这里只要有回调就直接停止观察，无论业务处理是否成功。业务重新触发需要重新拉起TikTok授权
            mAuthResultObserver.stopObserve();
            handleAuthResult(resultIntent);
        }
    };

    protected TikTokLoginStrategyV2(final Activity activity, LoginType loginType, PreLoginListener listener) {
        super(activity, loginType, listener);
    }

    /**
     * Fails with -1 when there is no activity or TikTokUtil.authorize reports a failed launch, and
     * with -24 when either config value is empty. The api and request are stored, and observation
     * started, only after a successful launch, so a failed launch leaves no pending state.
     */
    @Override
    protected void doPreLogin(Map<String, String> loginInfo) {
        if (loginInfo != null) {
            mLocalLoginInfo.putAll(loginInfo);
        }
        Activity activity = getActivity();
        if (activity == null) {
            notifyPreLoginFinish(false, -1, mLocalLoginInfo);
            return;
        }

        String clientKey = SDKConfig.INSTANCE.getConfigParams().getTiktokAppkey();
        String redirectUri = SDKConfig.INSTANCE.getConfigParams().getTiktokRedirectUri();
        if(TextUtils.isEmpty(clientKey) || TextUtils.isEmpty(redirectUri)){
            LLog.re(TAG,"doPreLogin: clientKey or redirectUri is empty");
            //未配置TikTok登录参数
            notifyPreLoginFinish(false,-24,mLocalLoginInfo);
            return;
        }

        // 首先生成随机的Code Verifier
        String codeVerifier = PKCEUtils.INSTANCE.generateCodeVerifier();
        String locale = SDKConfig.INSTANCE.getLocale().getLanguage();
        // Requests scope "user.info.basic" in the SDK's configured language; the request object is
        // kept so its verifier can be sent along with the auth code.
        AuthRequest request = new AuthRequest(clientKey, "user.info.basic", redirectUri, codeVerifier,"1",locale);
        AuthApi api = new AuthApi(activity);
        boolean launchSuccess = TikTokUtil.authorize(api, activity, request);
        LLog.d(TAG, "doPreLogin: launchSuccess=" + launchSuccess);
        if (launchSuccess) {
            mAuthApi = api;
            mAuthRequest = request;
            mAuthResultObserver.startObserve();
        } else {
            notifyPreLoginFinish(false, -1, mLocalLoginInfo);
        }
    }

    /**
     * Copies the pending api and request into locals; if either is null, as after cancel, the
     * result is dropped with -19. A null response or an auth error also yields -19, which
     * notifyPreLoginFinish never turns into a dialog. Only the auth-error case shows TikTok's
     * description, as a toast.
     */
    private void handleAuthResult(Intent resultIntent) {
        final AuthApi api = mAuthApi;
        final AuthRequest request = mAuthRequest;
        if (api == null || request == null) {
            LLog.reportThirdErrorLog("login_tiktok", String.valueOf(-1), "received result without request");
            notifyPreLoginFinish(false, -19, mLocalLoginInfo);
            return;
        }

        AuthResponse resp = api.getAuthResponseFromIntent(resultIntent, request.getRedirectUri());
        if (resp == null) {
            LLog.reportThirdErrorLog("login_tiktok", "-2", "resp is null");
            notifyPreLoginFinish(false, -19, mLocalLoginInfo);
            return;
        }

        String error = resp.getAuthError();
        if (error != null) {
            LLog.reportThirdErrorLog("login_tiktok", "-3", "error: " + resp);
            notifyPreLoginFinish(false, -19, mLocalLoginInfo);
            CommonToast.makeCommonText(getActivity(), resp.getAuthErrorDescription(), Toast.LENGTH_SHORT).showAtCenter();
            return;
        }

        String authCode = resp.getAuthCode();
        final String openId = "tiktok";
        // player_id 固定为 "tiktok"
        mLocalLoginInfo.put("player_id", openId);
        mLocalLoginInfo.put("pass", authCode);
        // The verifier is copied out here because cancel, run from notifyPreLoginFinish, nulls
        // mAuthRequest.
        mLocalLoginInfo.put("code_verifier", request.getCodeVerifier());

        // The same id and code also go into mExtraInfo; code_verifier is added only to the map.
        mExtraInfo.putString("player_id", openId);
        mExtraInfo.putString("pass", authCode);
        notifyPreLoginFinish(true, 0, mLocalLoginInfo);
    }

    /**
     * Error UI runs on the main looper and is skipped for -20 and -19. Codes 114 and 12006 show a
     * bound-account message with the login name filled into both placeholders, and other codes go
     * to the common handler. cancel runs after the base class is notified, on success and failure
     * alike.
     */
    @Override
    protected void notifyPreLoginFinish(boolean success, final int errorCode, Map<String, String> info) {
        if (!success && mHandlePreLoginErr) {
            new Handler(Looper.getMainLooper()).post(() -> {
                Activity activity = getActivity();
                if (activity != null && errorCode != -20 && errorCode != -19) {
                    if (errorCode == 114 || errorCode == 12006) {
                        String name = getLoginName();
                        String message = activity.getString(R.string.lilith_sdk_abroad_err_login_bound, name, name);
                        CommonToast.makeCommonText(activity, message, Toast.LENGTH_SHORT).showAtCenter();
                    } else {
                        CommonWidgetUtils.handleCommonError(activity, errorCode);
                    }
                }
            });
        }
        super.notifyPreLoginFinish(success, errorCode, info);
        cancel();
    }

    /**
     * Also called from notifyPreLoginFinish, so once an attempt finishes, any result that reaches
     * handleAuthResult finds no pending request and is rejected with -19.
     */
    @Override
    public void cancel() {
        mAuthResultObserver.stopObserve();
        mAuthRequest = null;
        mAuthApi = null;
    }
}
