/*
 * Holds the SDK's single entry object and the behaviour every variant inherits. init stores the
 * application context in SDKConfig, passes app values from the config and device values to
 * ParametersHelper, and then installs a JniBridge through the overridable createJniBridge.
 * showCustomerServicePage builds the page address from the configured base, the caller's message
 * and the flag set by setCustomerServiceDebug. When someone is signed in, it also adds the current
 * user's uid and token, then starts CustomerServiceActivity with the address. The login and
 * account entry points only log an error here, so a variant without them returns without any
 * callback.
 */
package com.galnotra.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;

import com.galnotra.sdk.abroad.activity.CustomerServiceActivity;
import com.galnotra.sdk.account.base.manager.UserManager;
import com.galnotra.sdk.base.BaseActivity;
import com.galnotra.sdk.base.config.ConfigParams;
import com.galnotra.sdk.base.config.SDKConfig;
import com.galnotra.sdk.base.jni.JniBridge;
import com.galnotra.sdk.base.model.User;
import com.galnotra.sdk.common.constant.ConfigConstants;
import com.galnotra.sdk.common.constant.LoginType;
import com.galnotra.sdk.common.util.LLog;
import com.galnotra.sdk.logalihelper.helper.ParametersHelper;
import com.galnotra.sdk.logalihelper.helper.bean.AppInfo;
import com.galnotra.sdk.special.uiless.LilithUILess;

/**
 * The SDK's entry point. Kotlin reaches it both as LilithSDK.instance and LilithSDK.getInstance(),
 * so it keeps a static field next to the static getter. Variants subclass it and override the entry
 * points, which do nothing here; the SDK's instance is its UI-less variant, LilithUILess.
 */
public class LilithSDK {
    private static final String TAG = "LilithSDK";

    /**
     * Set when the class loads, so the first reference already yields the UI-less variant, whether
     * through the field or through getInstance. The field is not final, so a later assignment
     * replaces it for both ways in.
     */
    public static LilithSDK instance = new LilithUILess();

    /**
     * Stored and returned as given; this class never invokes it.
     */
    private ParkInitCallback parkInitCallback;
    /**
     * Sent as the page's debug query parameter; it stays false until setCustomerServiceDebug
     * changes it.
     */
    private boolean customerServiceDebug;

    public interface ParkInitCallback {
        void initFail(String errorCode);
    }

    public static LilithSDK getInstance() {
        return instance;
    }

    /**
     * Called by the game first: gives the SDK its context, hands the app's and the device's values
     * to the log pipeline and installs the variant's bridge.
     */
    public void init(Context context) {
        // Stores the application context rather than the caller's, so an activity passed in is not
        // held after it is destroyed.
        SDKConfig.INSTANCE.setContext(context.getApplicationContext());
        ConfigParams settings = SDKConfig.INSTANCE.getConfigParams();
        // Passes the app id, the SDK version name and env id from the config, the package name and
        // the locale's language to ParametersHelper, then the device model and board.
        ParametersHelper.getInstance()
                .initAppInfo(new AppInfo(settings.getAppId(), settings.getAppId(),
                        settings.string(ConfigConstants.KEY_INFO_SDK_VERSION_NAME),
                        settings.string(ConfigConstants.KEY_INFO_SDK_ENV_ID), context.getPackageName(),
                        SDKConfig.INSTANCE.getLocale().getLanguage()))
                .initDeviceInfo(Build.MODEL, Build.BOARD);
        // Runs last, so an override already finds the context and the log values set.
        createJniBridge();
    }

    protected void createJniBridge() {
        JniBridge.setInstance(new JniBridge());
    }

    /** Whether this variant has no SDK screens of its own: init then needs no agreement screen. */
    public boolean isWithoutUIVersion() {
        return false;
    }

    public boolean isForeign() {
        return SDKConfig.INSTANCE.isForeign();
    }

    /**
     * Closes every open SDK activity.
     */
    public void closeSDKUI() {
        BaseActivity.finishAllActivities();
    }

    public void setCustomerServiceDebug(boolean debug) {
        customerServiceDebug = debug;
    }

    /**
     * Opens the customer-service page (setting lilith_sdk_customer_service_url) in the SDK's web
     * view with the message JSON, the debug flag and the current user's uid and token.
     */
    public void showCustomerServicePage(String message) {
        Context context = SDKConfig.INSTANCE.getContext();
        // Uri.Builder encodes each appended value, so a message holding & or = keeps the query
        // intact. For example, a base with no query gains ?data=<message>&debug=false.
        Uri.Builder url = Uri.parse(SDKConfig.INSTANCE.getConfigParams().string("lilith_sdk_customer_service_url"))
                .buildUpon().appendQueryParameter("data", message)
                .appendQueryParameter("debug", String.valueOf(customerServiceDebug));
        User user = UserManager.getInstance().getCurrentUser();
        // With nobody signed in, the page gets only data and debug, with no uid or token.
        if (user != null) {
            url.appendQueryParameter("app_uid", String.valueOf(user.getAppUid()))
                    .appendQueryParameter("app_token", user.getAppToken());
        }
        // NEW_TASK is needed because this context is an application context, which has no task to
        // start an activity in.
        context.startActivity(new Intent(context, CustomerServiceActivity.class).putExtra("url", url.toString())
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    public ParkInitCallback getParkInitCallback() {
        return parkInitCallback;
    }

    public void setParkInitCallback(ParkInitCallback parkInitCallback) {
        this.parkInitCallback = parkInitCallback;
    }

    /**
     * Shared body of the entry points this base class lacks: it logs under TAG and returns.
     */
    private void notInVariant(String entry) {
        LLog.e(TAG, entry + ": not in this SDK variant");
    }

    public void startLogin(Activity activity) {
        notInVariant("startLogin");
    }

    public void startLogin(Activity activity, int loginInterface) {
        notInVariant("startLogin");
    }

    public void startSwitchAccount(Activity activity) {
        notInVariant("startSwitchAccount");
    }

    public void startSwitchAccount(Activity activity, LoginType loginType) {
        notInVariant("startSwitchAccount");
    }

    public void startBindEmailUseSDK(Activity activity) {
        notInVariant("startBindEmailUseSDK");
    }

    public void startBindEmail(Activity activity, String email, String code) {
        notInVariant("startBindEmail");
    }

    public void startSendEmailCode(Activity activity, String email) {
        notInVariant("startSendEmailCode");
    }

    public void startBindAccount(Activity activity) {
        notInVariant("startBindAccount");
    }

    public void bindLogin(Activity activity, LoginType loginType) {
        notInVariant("bindLogin");
    }

    public void switchOrLinkAccount(Activity activity) {
        notInVariant("switchOrLinkAccount");
    }

    public void startCodeTest(Activity activity, String content) {
        notInVariant("startCodeTest");
    }

    public void showSwitchAccount(Activity activity) {
        notInVariant("showSwitchAccount");
    }
}
