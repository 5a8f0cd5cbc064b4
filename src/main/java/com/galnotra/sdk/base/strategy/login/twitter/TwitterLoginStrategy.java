/*
 * Runs a Twitter OAuth login and Twitter sharing as an SDK login strategy. doPreLogin asks
 * ThirdAuthHandler for a request token. mThirdAuthObserver gets the reply and, with no user id in
 * it, opens AuthWebActivity on the configured auth URL while keeping the token secret in
 * oAtuhTokenSecret. The page's result reaches handleActivityResult through the lifecycle observer,
 * and its verifier is exchanged for a user id; the same observer turns that reply into player_id
 * and pass before reporting success. Sharing goes through doAction, which stores the listener, may
 * run an image picker first, and counts the next non-first resume after a share launch as success.
 */
package com.galnotra.sdk.base.strategy.login.twitter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.galnotra.sdk.R;
import com.galnotra.sdk.account.base.handler.ThirdAuthHandler;
import com.galnotra.sdk.account.base.observer.ThirdAuthObserver;
import com.galnotra.sdk.base.ActivityLifeCycleObserver;
import com.galnotra.sdk.base.SDKRuntime;
import com.galnotra.sdk.base.config.SDKConfig;
import com.galnotra.sdk.base.handler.HandlerFactory;
import com.galnotra.sdk.base.strategy.login.BaseLoginStrategy;
import com.galnotra.sdk.common.constant.ActionConstants;
import com.galnotra.sdk.common.constant.LoginType;
import com.galnotra.sdk.common.util.BitmapUtils;
import com.galnotra.sdk.common.util.CommonWidgetUtils;
import com.galnotra.sdk.common.util.LLog;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class TwitterLoginStrategy extends BaseLoginStrategy {
    private static final String TAG = "TwitterLoginStrategy";

    /**
     * Request code for the auth web page; handleActivityResult matches it to take the login
     * branch.
     */
    private static final int TWITTER_REQUEST_CODE = 50001;

    /**
     * Request code for the image picker that runs when a photo share has no file path; its result
     * continues the share in handleActivityResult.
     */
    private static final int TWIITER_SHARE_CODE = 50010; // 选择图片


    /**
     * Keys read from the callback URL and the handler replies; the token key is also used to build
     * the auth URL.
     */
    private interface ThirdConstants {
        String TWITTER_AUTH_URL = "https://api.twitter.com/oauth/authenticate"; // 固定参数
        String TWITTER_AUTH_TOKEN = "oauth_token";
        String TWITTER_AUTH_TOKEN_SECRET = "oauth_token_secret";
        String TWITTER_AUTH_VERIFIER = "oauth_verifier";

        String TWITTER_AUTH_USERID = "user_id";
    }

    /**
     * Holds the login result: caller info merged in doPreLogin, then player_id and pass on
     * success. getLoginInfo returns this map, and every notifyPreLoginFinish call here receives
     * it.
     */
    private final Map<String, String> mLocalLoginInfo = new HashMap<String, String>();
    private Activity mActivity;
    private ThirdAuthHandler mHandler = null;

    /**
     * Only builds the lifecycle observer, keyed by the activity class name; doPreLogin and share
     * add it to SDKRuntime when a flow starts. With a null activity no observer is built here.
     */
    protected TwitterLoginStrategy(Activity act, LoginType loginType, PreLoginListener preLoginListener) {
        super(act, loginType, preLoginListener);
        mActivity = act;
        goShare = false;
        mHandler = HandlerFactory.get(ThirdAuthHandler.class);
        if (act != null) {
            mActivityLifeCycleObserver = new ActivityLifeCycleObserver(act.getClass().getName()) { // 用类名做订阅是否是一个对象的 key

                @Override
                protected void onActivityResult(int requestCode, int resultCode,
                                                Intent data) {
                    // Passes every result to handleActivityResult before the superclass runs, so
                    // both the login and the share request codes are checked.
                    handleActivityResult(requestCode,resultCode,data);
                    super.onActivityResult(requestCode, resultCode, data);
                }

                @Override
                protected void onResume() {
                    // 分享页面返回后视为分享成功
                    if( goShare&&isFirstResume==false){
                        // goShare is set only after a share app was launched, so a resume other
                        // than the first means the user came back; clearing the flag stops a later
                        // resume from reporting twice.
                        goShare = false;
                        mActionListener.onResult(true,0,null);
                    }

                    // Nothing here sets this back to true, so after the first resume every later
                    // resume counts while goShare is set.
                    isFirstResume = false;
                }

                @Override
                protected void onDestroy() {
                    // The observer removes itself when the tracked activity is destroyed, so
                    // SDKRuntime stops delivering events to it.
                    if (mActivityLifeCycleObserver != null) {
                        SDKRuntime.getInstance().deleteObserver(mActivityLifeCycleObserver);
                    }
                }
            };
        }
    }
    /**
     * A cancelled login gives -20, which shows no prompt. An OK login needs an extra_callback URL
     * with oauth_verifier and oauth_token, plus a saved secret. Without them it fails with
     * 10026300, or with 10026301 when the extra is absent; both codes are also reported. Any other
     * result code is ignored. The share code resolves the picked image, or reports -1 when there
     * is no data.
     */
    private void handleActivityResult(int requestCode,int resultCode,Intent data){
        if( requestCode == TWITTER_REQUEST_CODE){
            if( resultCode == Activity.RESULT_CANCELED){
                notifyPreLoginFinish(false, -20, mLocalLoginInfo);
            }else if( resultCode == Activity.RESULT_OK){
                LLog.d(TAG, "onActivityResult: OK");
                if( data.hasExtra("extra_callback") ){
                    String callbackUrl = data.getStringExtra("extra_callback");
                    LLog.d(TAG,"callbackUrl = "+callbackUrl);
                    Uri uri = Uri.parse(callbackUrl);
                    // All three values go to getTwitterUserId; an empty secret means no
                    // request-token reply reached this instance.
                    if( uri.getQueryParameterNames().contains(ThirdConstants.TWITTER_AUTH_VERIFIER)
                            && uri.getQueryParameterNames().contains(ThirdConstants.TWITTER_AUTH_TOKEN)
                            && !TextUtils.isEmpty(oAtuhTokenSecret)){
                        // 用 verifier 换取 user id
                        String oauthVerifier = uri.getQueryParameter(ThirdConstants.TWITTER_AUTH_VERIFIER);
                        String oauthtokn = uri.getQueryParameter(ThirdConstants.TWITTER_AUTH_TOKEN);
                        // The observer was removed before the web page opened, so it is added
                        // again to receive the user id reply.
                        SDKRuntime.getInstance().addObserver(mThirdAuthObserver);
                        mHandler.getTwitterUserId(oauthVerifier, oauthtokn, oAtuhTokenSecret);
                    }else{
                        notifyPreLoginFinish(false, 10026300, mLocalLoginInfo);
                        LLog.reportThirdErrorLog("login_twitter", String.valueOf(10026300), "");
                    }
                }else{
                    notifyPreLoginFinish(false, 10026301, mLocalLoginInfo);
                    LLog.reportThirdErrorLog("login_twitter", String.valueOf(10026301), "");
                }
            }else{
                // 其他的都不管
            }
        }if( requestCode == TWIITER_SHARE_CODE ){
            if( data!=null){
                Uri uri = data.getData();
                // sharePhoto takes a file path, so the picker's URI is resolved first; the share
                // text saved by share() is reused.
                String filepath = BitmapUtils.getRealPathFromUri(getActivity(),uri);
                sharePhoto(getActivity(),shareText,filepath);
            }else{
                mActionListener.onResult(false,-1,null);
                LLog.reportThirdErrorLog("share_twitter", String.valueOf(-1), "");
            }
        }
    }

    @Override
    public String getLoginName() {
        Activity act = getActivity();
        if (act != null) {
            return act.getResources().getString(R.string.lilith_sdk_twitter_login_name);
        }
        return super.getLoginName();
    }

    @Override
    public Map<String, String> getLoginInfo() {
        return mLocalLoginInfo;
    }

    /**
     * Starts the login. It registers the lifecycle observer so the auth page's result is
     * delivered, merges the caller's info, and fails with -1 when no activity is available.
     * Otherwise it requests a token whose reply arrives in mThirdAuthObserver.onSuccess.
     */
    @Override
    protected void doPreLogin(Map<String, String> info) {
        // 这里第一步应该是授权登录拿到登录数据
        // 第一次授权，就添加订阅
        SDKRuntime.getInstance().addObserver(mActivityLifeCycleObserver, 1);
        if (info != null) {
            mLocalLoginInfo.putAll(info);
        }

        Activity act = getActivity();
        if (act == null) {
            notifyPreLoginFinish(false, -1, mLocalLoginInfo);
            return;
        }
        // Registered before the request so the token reply is received.
        SDKRuntime.getInstance().addObserver(mThirdAuthObserver);
        // 拿到 token
        mHandler.getTwittwerToken();
    }


    /**
     * Every login outcome passes through here. The lifecycle observer is removed first, so later
     * results and resumes are no longer delivered through it; then the base class notifies the
     * listener.
     */
    @Override
    protected void notifyPreLoginFinish(final boolean bSuccess,
                                        final int errCode,
                                        Map<String, String> info) {
        if (mActivityLifeCycleObserver != null) {
            SDKRuntime.getInstance().deleteObserver(mActivityLifeCycleObserver);
        }
        if (!bSuccess) {
            // 是否弹错误提示
            // The error prompt is posted to the main looper, so the widget call runs on the UI
            // thread whatever thread finishes the login. Code -20, which comes from a cancelled
            // web page, shows nothing.
            if (mHandlePreLoginErr) {
                // 在主线程显示错误提示
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        Activity act = getActivity();
                        if (act != null) {
                            if(errCode == -20 ){
                                // 取消不管

                            }else{
                                CommonWidgetUtils.handleCommonError(act, errCode);
                            }

                        }
                    }
                });
            }
        }
        super.notifyPreLoginFinish(bSuccess, errCode, info);
    }

    /**
     * Receives both handler replies and tells them apart by user_id. A reply with it completes the
     * login; one without it is a request token and starts web authorization. Exceptions are only
     * printed, with no notifyPreLoginFinish call.
     */
    private final ThirdAuthObserver mThirdAuthObserver = new ThirdAuthObserver() {
        @Override
        protected void onSuccess(Map<String, String> requestAttrs, JSONObject resp) {
            try {
                if (resp.has(ThirdConstants.TWITTER_AUTH_USERID)) {
                    // 走到这里直接登录成功
                    String oauthtonkn = resp.optString(ThirdConstants.TWITTER_AUTH_TOKEN);
                    String userId = resp.optString(ThirdConstants.TWITTER_AUTH_USERID);
                    String oauthTokenSecret = resp.optString(ThirdConstants.TWITTER_AUTH_TOKEN_SECRET);
                    mLocalLoginInfo.put("player_id", userId);
                    // pass joins token and secret with the |_| separator; token abc and secret xyz
                    // give abc|_|xyz, and the same value goes into mExtraInfo as the access token.
                    mLocalLoginInfo.put("pass", oauthtonkn + "|_|" + oauthTokenSecret);
                    mExtraInfo.putString("third_party_open_id", userId);
                    mExtraInfo.putString("third_party_access_token", oauthtonkn + "|_|" + oauthTokenSecret);
                    // Removed once login is done, so this observer gets no further handler
                    // replies.
                    SDKRuntime.getInstance().deleteObserver(mThirdAuthObserver);
                    // 引导登录成功
                    notifyPreLoginFinish(true, 0, mLocalLoginInfo);
                } else {
                    // 还没有 user id，先打开网页授权
                    String oauthtonkn = resp.optString(ThirdConstants.TWITTER_AUTH_TOKEN);
                    // Kept in a field because the web result arrives later in
                    // handleActivityResult, which needs it for the user id exchange.
                    oAtuhTokenSecret = resp.optString(ThirdConstants.TWITTER_AUTH_TOKEN_SECRET);
                    // The base comes from SDK config; base B and token T give the URL
                    // B?oauth_token=T.
                    String url = String.format("%s?%s=%s", SDKConfig.INSTANCE.getConfigParams().string("lilith_sdk_twitter_auth_url"), ThirdConstants.TWITTER_AUTH_TOKEN, oauthtonkn);
                    startAuthrActivity(mActivity, url, "");
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        @Override
        protected void onFail(Map<String, String> requestAttrs, int errCode) {
            // A handler failure in either step ends the login with the handler's code.
            notifyPreLoginFinish(false, errCode, mLocalLoginInfo);
        }
    };

    private String oAtuhTokenSecret = "";
    /**
     * Opens the web auth page for a result under TWITTER_REQUEST_CODE; an empty URL or a null
     * activity returns without notifying anyone.
     */
    public void startAuthrActivity(Activity act, String url, String title) {
        if (TextUtils.isEmpty(url) || act == null) {
            return;
        }
        Intent i = new Intent(act, AuthWebActivity.class);
        i.putExtra("extra_url", url);
        if (!TextUtils.isEmpty(title)) {
            i.putExtra("extra_title", title);
        }
        // The auth observer stays off while the page is open and is added again in
        // handleActivityResult before the verifier exchange.
        SDKRuntime.getInstance().deleteObserver(mThirdAuthObserver);
        act.startActivityForResult(i,TWITTER_REQUEST_CODE);
    }

    /**
     * Listener for the current share, replaced on each doAction call; the share paths, the picker
     * result and onResume all report through it.
     */
    private BaseLoginStrategy.ActionListener mActionListener;
    @Override
    public void doAction(int type, Bundle params, ActionListener l) {
        // A caller without a listener gets no result; the share paths need not check for one.
        mActionListener = l != null ? l : (ok, code, info) -> { };
        if (type == ActionConstants.ACTION_SHARE_PHOTO ||
                type == ActionConstants.ACTION_SHARE_LINK) {
            share(type,params);
        } else {
            // 不支持的
            if (l != null) {
                // Unsupported action types report -1, and only to a caller-supplied listener.
                l.onResult(false, -1, null);
            }
        }
    }


    /**
     * Set once a share app is launched; onResume reads it to report success when the user returns.
     */
    private boolean goShare = false;
    private boolean isFirstResume = true;
    /**
     * Kept across the image picker so the picked image is shared with this text.
     */
    private String shareText;
    // ACTION_SHARE_PHOTO 分享图片，其他分享文本
    private void share(int type, Bundle params) {
        // Cleared at the start so a previous share's flag cannot report success before this share
        // launches.
        goShare = false;
        // 分享（选图和分享文本）也需要添加监听
        SDKRuntime.getInstance().addObserver(mActivityLifeCycleObserver, 1);
        if (type == ActionConstants.ACTION_SHARE_PHOTO) {
            shareText = params.getString(ActionConstants.ATTR_SHARE_TEXT);
            String localImg = params.getString(ActionConstants.ATTR_SHARE_FILE_PATH);

            // A null or empty path makes the user pick an image; the flow then continues in
            // handleActivityResult under TWIITER_SHARE_CODE.
            if (localImg == null || localImg.length() == 0) {
                // 没有图片路径时从相册选择
                BitmapUtils.startImagePicker(getActivity(),TWIITER_SHARE_CODE);
            } else {
                sharePhoto(getActivity(), shareText, localImg);
            }

        } else {
            String text = params.getString(ActionConstants.ATTR_SHARE_TEXT);
            // Set before launching so the resume after the share screen reports success; a failed
            // launch reports -1 at once.
            goShare = true;
            boolean bShare = TwitterShareHelper.getInstance().shareTextOnTwitter(getActivity(), text);
            if (!bShare) {
                mActionListener.onResult(false,-1,null);
            }
        }
    }

    /**
     * A false return from the helper reports -1 right away; success is reported later by onResume.
     */
    private void sharePhoto(Context context, String text, String localImg) {
        goShare = true;
        boolean bShare = TwitterShareHelper.getInstance().sharePhotoOnTwitter(context,
                text,
                localImg);
        if (!bShare) {
            mActionListener.onResult(false,-1,null);
        }
    }
}
