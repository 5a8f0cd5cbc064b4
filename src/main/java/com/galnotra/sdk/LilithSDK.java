package com.galnotra.sdk;

import android.app.Activity;
import android.content.Context;

import com.galnotra.sdk.base.BaseActivity;
import com.galnotra.sdk.base.config.SDKConfig;
import com.galnotra.sdk.base.jni.JniBridge;
import com.galnotra.sdk.common.constant.LoginType;
import com.galnotra.sdk.common.util.LLog;

/**
 * The SDK's entry point. Kotlin reaches it both as LilithSDK.instance and LilithSDK.getInstance(),
 * so it keeps a static field next to the static getter. Variants (e.g. the UI-less one) subclass it
 * and override the entry points, which do nothing here.
 */
public class LilithSDK {
    private static final String TAG = "LilithSDK";

    public static LilithSDK instance = new LilithSDK();

    private ParkInitCallback parkInitCallback;

    public interface ParkInitCallback {
        void initFail(String errorCode);
    }

    public static LilithSDK getInstance() {
        return instance;
    }

    /**
     * Called by the game first: gives the SDK its context and installs the variant's bridge.
     */
    public void init(Context context) {
        SDKConfig.INSTANCE.setContext(context.getApplicationContext());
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

    public ParkInitCallback getParkInitCallback() {
        return parkInitCallback;
    }

    public void setParkInitCallback(ParkInitCallback parkInitCallback) {
        this.parkInitCallback = parkInitCallback;
    }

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
