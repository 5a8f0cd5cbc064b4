/*
 * Specializes LilithSDK for a build without SDK-drawn screens. It installs UILessJniBridge,
 * reports isWithoutUIVersion as true, and routes login, binding, switching and email-code calls to
 * UILess activities or to SendEmailCodeService through Intents. Login-style flows first create a
 * session id, upload an account_session_start log carrying it, and pass the same id to the started
 * screen. Three legacy calls (both startSwitchAccount overloads and bindLogin) only log that they
 * are deprecated.
 */
package com.galnotra.sdk.special.uiless;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.galnotra.sdk.LilithSDK;
import com.galnotra.sdk.base.jni.JniBridge;
import com.galnotra.sdk.common.constant.LoginType;
import com.galnotra.sdk.common.util.CommonReportUtils;
import com.galnotra.sdk.common.util.LLog;
import com.galnotra.sdk.special.uiless.jni.UILessJniBridge;
import com.galnotra.sdk.special.uiless.service.SendEmailCodeService;

import java.util.HashMap;

public class LilithUILess extends LilithSDK {

    private static final String TAG = "LilithUILess";

    /**
     * 传入UILessJNiBridge
     */
    @Override
    protected void createJniBridge() {
        // Puts a UILessJniBridge in place of the JniBridge instance.
        JniBridge.setInstance(new UILessJniBridge());
    }

    @Override
    public boolean isWithoutUIVersion() {
        return true;
    }

    @Override
    public void startLogin(Activity activity) {
        // A null activity returns before any session id is made or log is sent.
        if (activity == null) {
            return;
        }
        // 新建一个连续的session id
        int sessionId = CommonReportUtils.getNewSessionId();
        // 上报日志
        HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put("session_id", String.valueOf(sessionId));
        hashMap.put("api_calling", "llh_startLogin");
        // The same sessionId goes into this log and into the session_id extra; e.g. id 7 becomes
        // "7" in the log map and int 7 in the intent.
        LLog.uploadLogWithRootNewFormat("account_session_start", "info", "Account", hashMap);
        Intent intent = new Intent(activity, UILessAutoLoginActivity.class);
        intent.putExtra("session_id", sessionId);
        activity.startActivity(intent);
    }

    /**
     * 开始登录
     */
    @Override
    public void startLogin(Activity activity, int loginInterface) {
        // Same steps as startLogin(Activity): null check, new session id, log upload, then the
        // auto-login screen.
        if (activity == null) {
            return;
        }
        // 新建一个连续的session id
        int sessionId = CommonReportUtils.getNewSessionId();
        // 上报日志
        HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put("session_id", String.valueOf(sessionId));
        hashMap.put("api_calling", "llh_startLogin");
        LLog.uploadLogWithRootNewFormat("account_session_start", "info", "Account", hashMap);
        Intent intent = new Intent(activity, UILessAutoLoginActivity.class);
        intent.putExtra("session_id", sessionId);
        activity.startActivity(intent);
    }

    @Override
    public void startSwitchAccount(Activity activity) {
        // Only logs at error level; no screen is opened.
        Log.e(TAG, "startSwitchAccount: Deprecated");
    }

    /**
     * 使用SDK发送邮箱验证码(本地不存在要绑定的邮箱)
     */
    @Override
    public void startBindEmailUseSDK(Activity activity) {
        if (activity == null) {
            return;
        }
        Intent intent = new Intent(activity, UILessBindEmailActivity.class);
        // Opens the email bind screen in bind mode with type 0, has_pass false and atter_tag 1.
        intent.putExtra("ACTION_TYPE", UILessBindActivity.ACTION_BIND);
        intent.putExtra("type", 0);
        intent.putExtra("has_pass", false);
        intent.putExtra("atter_tag", 1);
        activity.startActivity(intent);
    }

    /**
     * 使用TP发送邮箱证码(本地存在要绑定的邮箱)
     */
    @Override
    public void startBindEmail(Activity activity, String email, String code) {
        // Unlike the login methods, this method logs a null activity before returning.
        if (activity == null) {
            LLog.e(TAG, "startBindEmail activity is null");
            return;
        }
        // Starts SendEmailCodeService rather than an activity, with ACTION_TYPE 2 and both the
        // email and the code; startSendEmailCode uses ACTION_TYPE 6 and sends only the email.
        Intent intent = new Intent(activity, SendEmailCodeService.class);
        intent.putExtra("ACTION_TYPE", 2);
        intent.putExtra("code", code);
        intent.putExtra("email", email);
        activity.startService(intent);
    }

    /**
     * 发送邮箱验证码(本地存在要绑定的邮件)
     */
    @Override
    public void startSendEmailCode(Activity activity, String email) {
        if (activity == null) {
            LLog.e(TAG, "startSendEmailCode activity is null");
            return;
        }
        Intent intent = new Intent(activity, SendEmailCodeService.class);
        intent.putExtra("ACTION_TYPE", 6);
        intent.putExtra("email", email);
        activity.startService(intent);
    }

    @Override
    public void startBindAccount(Activity activity) {
        Log.e(TAG, "startBindAccount: Deprecated");
        // Despite the deprecation log, this still opens UILessBindActivity in bind mode.
        Intent intent = new Intent(activity, UILessBindActivity.class);
        intent.putExtra("ACTION_TYPE", UILessBindActivity.ACTION_BIND);
        activity.startActivity(intent);
    }
    @Override
    public void startSwitchAccount(Activity activity, LoginType loginType) {
        Log.e(TAG, "startSwitchAccount: Deprecated");
    }

    @Override
    public void bindLogin(Activity activity, LoginType loginType) {
        Log.e(TAG, "bindLogin: Deprecated");
    }

    @Override
    public void switchOrLinkAccount(Activity activity) {
        if (activity == null) {
            return;
        }
        // 新建一个连续的session id
        int sessionId = CommonReportUtils.getNewSessionId();
        // 上报日志
        HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put("session_id", String.valueOf(sessionId));
        hashMap.put("api_calling", "llh_switchOrLinkAccount");
        // The api_calling value llh_switchOrLinkAccount sets this session log apart from login
        // sessions, which use llh_startLogin.
        LLog.uploadLogWithRootNewFormat("account_session_start", "info", "Account", hashMap);
        // Starts a session like login, but opens the bind screen with ACTION_SWITCH_OR_LINK.
        Intent intent = new Intent(activity, UILessBindActivity.class);
        intent.putExtra("session_id", sessionId);
        intent.putExtra("ACTION_TYPE", UILessBindActivity.ACTION_SWITCH_OR_LINK);
        activity.startActivity(intent);
    }

    @Override
    public void startCodeTest(Activity activity, String content) {
        // Reuses the auto-login screen, passing content as the message extra and no session id.
        Intent intent = new Intent(activity, UILessAutoLoginActivity.class);
        intent.putExtra("message", content);
        activity.startActivity(intent);
    }

    @Override
    public void showSwitchAccount(Activity activity) {
        // Opens the switch screen with ACTION_TYPE 3 and FROM_TYPE 2; no session is started or
        // logged.
        Intent intent = new Intent(activity, UILessSwitchActivity.class);
        intent.putExtra("ACTION_TYPE", 3);
        intent.putExtra("FROM_TYPE", 2);
        activity.startActivity(intent);
    }
}
