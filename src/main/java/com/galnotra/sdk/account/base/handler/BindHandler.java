/*
 * Sends account-bind requests (command 7) and Google Play Games link and unlink requests (320 and
 * 321) through the base class, and handles their responses in onReceive. On success, onReceive
 * updates the current User held by the UserManager singleton and writes the user back. It also
 * records data in AutoLoginUtil, the account database and SharedPreferences as each branch
 * requires. Every handled path reports to observers through notifyObservers, except a link or
 * unlink success with no current user, which only logs. For foreign configs,
 * putGuestUserWhenFirstBind runs before the new binding is recorded, so it can save an auto-login
 * entry for a guest's first bind.
 */
package com.galnotra.sdk.account.base.handler;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;

import com.galnotra.sdk.account.base.manager.UserManager;
import com.galnotra.sdk.base.autologin.AutoLoginUtil;
import com.galnotra.sdk.base.config.SDKConfig;
import com.galnotra.sdk.base.database.AccountSQLiteHelper;
import com.galnotra.sdk.base.handler.BaseProtoHandler;
import com.galnotra.sdk.base.model.AutoLoginUser;
import com.galnotra.sdk.base.model.ThirdPartyInfo;
import com.galnotra.sdk.base.model.User;
import com.galnotra.sdk.base.model.UserDetail;
import com.galnotra.sdk.common.constant.Constants;
import com.galnotra.sdk.common.constant.LoginType;
import com.galnotra.sdk.common.util.LLog;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class BindHandler extends BaseProtoHandler {
    private final static String TAG = "BindHandler";

    /**
     * For command 7, onReceive reads the keys user_name, third_party_open_id,
     * third_party_access_token and user_extra from its requestExtra bundle, and type and auth_type
     * from the request map.
     */
    public void accountBind(Map<String, String> params, final Bundle extra) {
        Map<String, String> sendParams = new HashMap<>();
        if (params != null) sendParams.putAll(params);
        sendHttpsRequest(7, sendParams, extra);
    }

    /**
     * The current user's credentials go in first and the caller's params second, so a caller entry
     * named app_uid or app_token replaces them; with no current user only the params are sent.
     */
    public void linkGPSMap(Map<String, String> params, final Bundle extra) {
        Map<String, String> sendParams = new HashMap<>();
        User user = UserManager.getInstance().getCurrentUser();
        if (user != null) {
            sendParams.put("app_uid", "" + user.getAppUid());
            sendParams.put("app_token", user.getAppToken());
        }

        if (params != null) sendParams.putAll(params);
        sendHttpsRequest(320, sendParams, extra);
    }

    /**
     * No extra bundle is attached; with no current user the request map is empty.
     */
    public void unLinkGPSMap() {
        Map<String, String> sendParams = new HashMap<>();
        User user = UserManager.getInstance().getCurrentUser();
        if (user != null) {
            sendParams.put("app_uid", "" + user.getAppUid());
            sendParams.put("app_token", user.getAppToken());
        }

        sendHttpsRequest(321, sendParams, null);
    }

    /**
     * Commands other than 7, 320 and 321 fall through the switch without any notification.
     */
    @Override
    protected void onReceive(int cmd, Map<String, String> requestMap, Bundle requestExtra,
                             boolean isSuccess, int retCode, JSONObject responseJson) {
        int observerCmd = cmd;
        boolean observerSucc = isSuccess;
        int observerRetCode = retCode;
        switch (cmd) {
            // account bind
            case 7:
                if (isSuccess) {
                    // Both are needed below: the response supplies ids and tokens, and the request
                    // map supplies type and auth_type.
                    if (responseJson == null || requestMap == null) {
                        observerSucc = false;
                        observerRetCode = 10021009;
                        notifyObservers(observerCmd, observerSucc, observerRetCode, requestMap);
                        return;
                    }
                    long appUID = responseJson.optLong("app_uid");
                    String appToken = responseJson.optString("app_token");
                    Map<String, String> boundIdMap = new HashMap<>();
                    long lilithUid = 0;
                    String lilithAccessToken = null;
                    String bindPlayerId = "";
                    if (responseJson.has("lilith_id")) {
                        lilithUid = responseJson.optLong("lilith_id");
                    }
                    if (responseJson.has("access_token")) {
                        lilithAccessToken = responseJson.optString("access_token");
                    }
                    if (responseJson.has("player_id")) {
                        bindPlayerId = responseJson.optString("player_id");
                        // Without player_id, boundIdMap stays empty and the binding is added with
                        // no bound_id.
                        boundIdMap.put("bound_id", bindPlayerId);
                    }

                    if (TextUtils.isEmpty(appToken) || appUID <= 0) {
                        notifyObservers(observerCmd, false, 10021010, requestMap);
                        return;
                    }
                    int loginType = -1;
                    int authType = -1;

                    // A missing key keeps -1, while a non-numeric value makes Integer.parseInt
                    // throw NumberFormatException.
                    if (requestMap.containsKey("type"))
                        loginType = Integer.parseInt(requestMap.get("type"));

                    if (requestMap.containsKey("auth_type"))
                        authType = Integer
                                .parseInt(requestMap.get("auth_type"));

                    if (loginType == 0) {
                        loginType = 1;
                        authType = 0;
                    }

                    String userName = null;
                    ThirdPartyInfo bindThirdPartyInfo = null;
                    Bundle userExtra = new Bundle();
                    if (requestExtra != null) {
                        if (requestExtra
                                .containsKey("user_name")) {
                            userName = requestExtra
                                    .getString("user_name");
                        }

                        if (requestExtra
                                .containsKey("third_party_open_id")) {
                            if (requestExtra
                                    .containsKey("third_party_access_token")) {
                                bindThirdPartyInfo = new ThirdPartyInfo(
                                        appUID,
                                        LoginType.parseValue(loginType, authType),
                                        requestExtra
                                                .getString("third_party_open_id"),
                                        requestExtra
                                                .getString("third_party_access_token"));
                            }
                        }

                        if (requestExtra
                                .containsKey("user_extra")) {
                            Bundle extraBundle = requestExtra
                                    .getBundle("user_extra");
                            if (extraBundle != null && !extraBundle.isEmpty()) {
                                userExtra.putAll(extraBundle);
                            }
                        }
                    }

                    UserManager userManager = UserManager.getInstance();
                    User curUser = userManager.getCurrentUser();
                    // Failing here leaves the user unchanged, because no earlier step has touched
                    // it.
                    if (curUser == null) {
                        notifyObservers(observerCmd, false, 10021011, requestMap);
                        return;
                    }

                    if (loginType == 1) {
                        if (SDKConfig.INSTANCE.isForeign()) {
                            curUser.userInfo.setBindEmail(requestMap.get("player_id"));
                        } else {
                            curUser.userInfo.setBindPhone(bindPlayerId);
                        }
                    }

                    putGuestUserWhenFirstBind(curUser, LoginType.parseValue(loginType, authType));

                    // This overwrites the name with null when no user_name was supplied.
                    curUser.setName(userName);
                    curUser.userInfo.addBoundLoginType(LoginType.parseValue(loginType, authType), boundIdMap);
                    curUser.userInfo.setLilithId(String.valueOf(lilithUid));
                    curUser.userInfo.setLilithToken(lilithAccessToken);

                    // optString returns "" for a missing nickname, so only nicknames present in
                    // the response replace their binding; each replacement removes the old entry
                    // of that type and then adds a new one holding the nickname as bound_id.
                    String qQBindPlayerId = responseJson.optString("qq_nickname");
                    String wxBindPlayerId = responseJson.optString("wx_nickname");
                    String wbBindPlayerId = responseJson.optString("wb_nickname");
                    if (!TextUtils.isEmpty(qQBindPlayerId)) {
                        Map<String, String> qQbindMap = new HashMap<>();
                        qQbindMap.put("bound_id", qQBindPlayerId);
                        curUser.userInfo.removeBoundLoginType(LoginType.TYPE_QQ_LOGIN);
                        curUser.userInfo.addBoundLoginType(LoginType.TYPE_QQ_LOGIN, qQbindMap);
                    }

                    if (!TextUtils.isEmpty(wxBindPlayerId)) {
                        Map<String, String> wxbindMap = new HashMap<>();
                        wxbindMap.put("bound_id", wxBindPlayerId);
                        curUser.userInfo.removeBoundLoginType(LoginType.TYPE_WECHAT_LOGIN);
                        curUser.userInfo.addBoundLoginType(LoginType.TYPE_WECHAT_LOGIN, wxbindMap);
                    }

                    if (!TextUtils.isEmpty(wbBindPlayerId)) {
                        Map<String, String> wbbindMap = new HashMap<>();
                        wbbindMap.put("bound_id", wbBindPlayerId);
                        curUser.userInfo.removeBoundLoginType(LoginType.TYPE_WEIBO_LOGIN);
                        curUser.userInfo.addBoundLoginType(LoginType.TYPE_WEIBO_LOGIN, wbbindMap);
                    }

                    curUser.userInfo.putUserExtra(userExtra);

                    // setCurrentUser stores the changed user back in the manager.
                    userManager.setCurrentUser(curUser);
                    AccountSQLiteHelper dbHelper = AccountSQLiteHelper.getInstance(SDKConfig.INSTANCE.getContext());
                    // A UserDetail is stored only when the response had both a positive lilith_id
                    // and a non-empty access_token.
                    if (lilithUid > 0 && !TextUtils.isEmpty(lilithAccessToken)) {
                        UserDetail curUserDetail = new UserDetail(curUser);
                        curUserDetail.setPlatformID(lilithUid);
                        curUserDetail.setPlatformToken(lilithAccessToken);
                        userManager.setCurrentUserDetail(curUserDetail);
                    }

                    if (bindThirdPartyInfo != null) {
                        dbHelper.insertThirdPartyInfo(bindThirdPartyInfo, true);
                    }

                    Context context = SDKConfig.INSTANCE.getContext();
                    SharedPreferences sharedPreferences = null;
                    // Without a context, the last-login id is not saved, but the bind still
                    // reports success.
                    if (context != null)
                        sharedPreferences = context.getSharedPreferences(
                                Constants.SPConstants.SP_NAME_LAST_ACCOUNT, Context.MODE_PRIVATE);

                    if (sharedPreferences != null) {
                        // apply() commits the preference change asynchronously.
                        sharedPreferences.edit().putLong("last_login_ID", appUID)
                                .apply();
                    }
                    observerSucc = true;
                    observerRetCode = 0;
                    notifyObservers(observerCmd, observerSucc, observerRetCode, requestMap,
                            responseJson);
                    return;
                } else {
                    // The server's retCode is forwarded unchanged.
                    LLog.re(TAG, "bind failed . errorInfo-->" + responseJson);
                    observerSucc = false;
                    observerRetCode = retCode;
                    notifyObservers(observerCmd, observerSucc, observerRetCode, requestMap, responseJson);
                }
                break;
            // Google Play Games link / unlink
            case 320:
            case 321:
                if (isSuccess) {
                    UserManager userManager = UserManager.getInstance();
                    // Link and unlink both act on the current user.
                    User curUser = userManager.getCurrentUser();
                    if (curUser == null) {
                        LLog.e(TAG, "user is null");
                        // This path returns without notifying observers.
                        return;
                    }
                    if (cmd == 320) {
                        curUser.userInfo.setBindPGSName(responseJson.optString("pgs_nickname"));
                        putGuestUserWhenFirstBind(curUser, LoginType.TYPE_GOOGLE_PLAY_GAMES_SERVICES_LOGIN);
                        curUser.userInfo.addBoundLoginType(LoginType.TYPE_GOOGLE_PLAY_GAMES_SERVICES_LOGIN);
                    } else {
                        curUser.userInfo.removeBoundLoginType(LoginType.TYPE_GOOGLE_PLAY_GAMES_SERVICES_LOGIN);
                        curUser.userInfo.setBindPGSName("");
                    }

                    // A non-empty refreshed app_token replaces the user's token and also updates
                    // the stored auto-login entry for the same uid.
                    String token = responseJson.optString("app_token");
                    if (!TextUtils.isEmpty(token)) {
                        curUser.setAppToken(token);
                        AutoLoginUtil.INSTANCE.refreshAutoLoginUserToken(curUser.getAppUid(), token);
                    }
                    userManager.setCurrentUser(curUser);
                    observerSucc = true;
                    observerRetCode = 0;
                    notifyObservers(observerCmd, observerSucc, observerRetCode, requestMap, responseJson);
                    return;
                } else {
                    observerSucc = false;
                    observerRetCode = retCode;
                    notifyObservers(observerCmd, observerSucc, observerRetCode, requestMap, responseJson);
                    return;
                }
        }
    }

    /**
     * Does nothing unless the config is foreign and a user is given. When aboradHasBindAnyOne is
     * false, it saves an auto-login entry from the user's uid, token, last login time and the
     * given login type. The display name is the bind email for email and lilith types, the Play
     * Games nickname for that type, and empty for any other type.
     */
    private void putGuestUserWhenFirstBind(User user, LoginType loginType) {
        if (!SDKConfig.INSTANCE.isForeign() || user == null) {
            return;
        }

        if (!user.userInfo.aboradHasBindAnyOne()) {
            LLog.d(TAG, "putGuestUserWhenFirstBind: loginType = " + loginType.getLoginType() + ", " + loginType.getAuthType());
            AutoLoginUser autoLoginUser;
            String autoUserName = "";
            if (loginType == LoginType.TYPE_EMAIL_LOGIN || loginType == LoginType.TYPE_LILITH_LOGIN) {
                LLog.d(TAG, "putGuestUserWhenFirstBind: set name");
                autoUserName = user.userInfo.getBindEmail();
            } else if (loginType == LoginType.TYPE_GOOGLE_PLAY_GAMES_SERVICES_LOGIN) {
                autoUserName = user.userInfo.getBindPGSName();
            }
            autoLoginUser = new AutoLoginUser(user.getAppUid(),
                    user.getAppToken(), loginType, autoUserName, user.getLastLoginTime());

            AutoLoginUtil.INSTANCE.putAutoLoginUser(autoLoginUser);
        }
    }
}
