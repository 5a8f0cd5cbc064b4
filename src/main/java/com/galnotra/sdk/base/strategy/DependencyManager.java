/*
 * Singleton registry that maps each LoginType to the strategy class that handles login, with a
 * separate map for sharing. getLoginStrategy and getShareStrategy build a new strategy on every
 * call by reflection through the (Activity, LoginType, PreLoginListener) constructor. The one-key
 * strategy also receives the service set by initOneKeyLogin, so that call must come first.
 * commonSwitchValid reads feature switches from the config.
 */
package com.galnotra.sdk.base.strategy;

import android.app.Activity;
import android.content.Context;

import com.galnotra.sdk.account.interfaces.account.OneKeyLoginAuthService;
import com.galnotra.sdk.account.login.mno.MnoLoginStrategy;
import com.galnotra.sdk.base.config.SDKConfig;
import com.galnotra.sdk.base.strategy.login.BaseLoginStrategy;
import com.galnotra.sdk.base.strategy.login.google.GoogleLoginStrategy;
import com.galnotra.sdk.base.strategy.login.line.LineLoginStrategy;
import com.galnotra.sdk.base.strategy.login.steam.SteamLoginStrategy;
import com.galnotra.sdk.base.strategy.login.tiktok.TikTokLoginStrategyV2;
import com.galnotra.sdk.base.strategy.login.twitter.TwitterLoginStrategy;
import com.galnotra.sdk.common.constant.CommonSwitchType;
import com.galnotra.sdk.common.constant.ConfigConstants;
import com.galnotra.sdk.common.constant.LoginType;
import com.galnotra.sdk.common.util.LLog;

import java.lang.reflect.Constructor;
import java.util.HashMap;
import java.util.Map;

import operator.onekey.OperatorOneKeyLogin;

/**
 * Makes the login and share strategy of a login type (their constructors are protected), handing
 * the one-key strategy its operator service, and answers the common feature switches from the
 * app's settings.
 */
public class DependencyManager {
    private static final String TAG = "DependencyManager";
    private static final DependencyManager INSTANCE = new DependencyManager();

    /**
     * Only the types put here in the constructor can log in; hasLoginStrategy answers from this
     * map, and a type missing from it gets null from getLoginStrategy.
     */
    private final Map<LoginType, Class<? extends BaseLoginStrategy>> loginStrategies = new HashMap<>();
    /**
     * Only the Twitter type can share; it uses the same class as its login, but each call still
     * builds a separate instance.
     */
    private final Map<LoginType, Class<? extends BaseLoginStrategy>> shareStrategies = new HashMap<>();
    /**
     * Null until initOneKeyLogin runs with foreign false; a call with foreign true sets it back to
     * null.
     */
    private OneKeyLoginAuthService oneKeyLoginAuthService;

    private DependencyManager() {
        loginStrategies.put(LoginType.TYPE_GOOGLE_LOGIN, GoogleLoginStrategy.class);
        loginStrategies.put(LoginType.TYPE_LINE_LOGIN, LineLoginStrategy.class);
        loginStrategies.put(LoginType.TYPE_STEAM_LOGIN, SteamLoginStrategy.class);
        loginStrategies.put(LoginType.TYPE_TIKTOK_LOGIN, TikTokLoginStrategyV2.class);
        loginStrategies.put(LoginType.TYPE_TWITTER_LOGIN, TwitterLoginStrategy.class);
        loginStrategies.put(LoginType.TYPE_MOBILE_LOGIN, MnoLoginStrategy.class);
        shareStrategies.put(LoginType.TYPE_TWITTER_LOGIN, TwitterLoginStrategy.class);
    }

    public static DependencyManager getInstance() {
        return INSTANCE;
    }

    public boolean commonSwitchValid(CommonSwitchType type) {
        // Only the cancel-account switch maps to a config key; every other switch type reads as
        // off.
        if (type == CommonSwitchType.TYPE_HIDE_CANCEL_ACCOUNT) {
            return SDKConfig.INSTANCE.getConfigParams().bool(ConfigConstants.KEY_INFO_SDK_SWITCHER_CANCEL);
        }
        return false;
    }

    public boolean hasLoginStrategy(LoginType type) {
        return loginStrategies.containsKey(type);
    }

    /** The login strategy of type, or null when the SDK has none for it. */
    public BaseLoginStrategy getLoginStrategy(Activity activity, LoginType type,
                                              BaseLoginStrategy.PreLoginListener listener) {
        BaseLoginStrategy strategy = create(loginStrategies.get(type), activity, type, listener);
        // The check is on the built object, so a null strategy or any other type skips the service
        // hand-off.
        if (strategy instanceof MnoLoginStrategy) {
            ((MnoLoginStrategy) strategy).setAuthManager(oneKeyLoginAuthService);
        }
        return strategy;
    }

    /**
     * Sets up the operators' one-key login (the operator SDK, its stand-in here) at home; abroad
     * there is none, and the one-key strategy fails for want of it.
     */
    public void initOneKeyLogin(Context context, boolean foreign) {
        // Calling again replaces the service, but strategies already built keep the one they were
        // given.
        oneKeyLoginAuthService = foreign ? null : new OperatorOneKeyLogin(context);
    }

    /** The share strategy of type, or null when the SDK has none for it. */
    public BaseLoginStrategy getShareStrategy(Activity activity, LoginType type,
                                              BaseLoginStrategy.PreLoginListener listener) {
        return create(shareStrategies.get(type), activity, type, listener);
    }

    private static BaseLoginStrategy create(Class<? extends BaseLoginStrategy> cls, Activity activity,
                                            LoginType type, BaseLoginStrategy.PreLoginListener listener) {
        if (cls == null) {
            return null;
        }
        try {
            // Needs this exact three-argument signature; a class without it throws
            // NoSuchMethodException, which is logged and turned into null.
            Constructor<? extends BaseLoginStrategy> ctor =
                    cls.getDeclaredConstructor(Activity.class, LoginType.class, BaseLoginStrategy.PreLoginListener.class);
            // Lets reflection call the protected constructor of a class in another package.
            ctor.setAccessible(true);
            return ctor.newInstance(activity, type, listener);
        } catch (Exception e) {
            LLog.re(TAG, "cannot create " + cls.getName(), e);
            return null;
        }
    }
}
