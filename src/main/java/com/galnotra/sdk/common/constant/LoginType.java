/*
 * Defines each login type as a pair of a login code and an auth code from LoginConstants. From
 * that pair it derives a bind code and a platform or third-party classification. The pairs are not
 * unique: TYPE_LILITH_LOGIN and TYPE_EMAIL_LOGIN both hold (1, 0). Because parseValue scans in
 * declaration order, that pair always resolves to TYPE_LILITH_LOGIN. Enum serialization writes the
 * constant name, not the two codes, so renaming or removing a constant changes what stored values
 * read back as.
 */
package com.galnotra.sdk.common.constant;

import java.io.Serializable;

import static com.galnotra.sdk.common.constant.LoginConstants.*;

/**
 * 登录类型定义
 */
public enum LoginType implements Serializable{
    /**
     * 无登录类型
     */
    TYPE_NONE(TYPE_VALUE_NONE, AUTH_TYPE_VALUE_NONE),
    /**
     * 快速登录
     */
    TYPE_QUICK_LOGIN(TYPE_VALUE_QUICK_LOGIN, AUTH_TYPE_VALUE_NONE),
    /**
     * 平台登录(总)
     */
    TYPE_COMMON_PLATFORM_LOGIN(TYPE_VALUE_PLATFORM_LOGIN, AUTH_TYPE_VALUE_NONE),
    /**
     * Lilith登录(平台)
     */
    TYPE_LILITH_LOGIN(TYPE_VALUE_PLATFORM_LOGIN, AUTH_TYPE_VALUE_LILITH_LOGIN),
    /**
     * 手机号登录(平台)
     */
    TYPE_MOBILE_LOGIN(TYPE_VALUE_PLATFORM_LOGIN, AUTH_TYPE_VALUE_MOBILE_LOGIN),
    /**
     * 邮箱登录(平台)
     */
    TYPE_EMAIL_LOGIN(TYPE_VALUE_PLATFORM_LOGIN, AUTH_TYPE_VALUE_LILITH_LOGIN),
    /**
     * Facebook登录
     */
    TYPE_FACEBOOK_LOGIN(TYPE_VALUE_FACEBOOK_LOGIN, AUTH_TYPE_VALUE_NONE),
    /**
     * googleplus和google games共用一个类型，与GooglePlus一样
     */
    @Deprecated
    TYPE_GOOGLE_PLUS_OR_GAMES_LOGIN(TYPE_VALUE_GOOGLE_PLUS_LOGIN, AUTH_TYPE_VALUE_NONE),
    /**
     * 微信登录
     */
    TYPE_WECHAT_LOGIN(TYPE_VALUE_WECHAT_LOGIN, AUTH_TYPE_VALUE_NONE),

    /**
     * 新浪微博登录
     */
    TYPE_WEIBO_LOGIN(TYPE_VALUE_WEIBO_LOGIN, AUTH_TYPE_VALUE_NONE),

    /**
     * QQ登录
     */
    TYPE_QQ_LOGIN(TYPE_VALUE_QQ_LOGIN, AUTH_TYPE_VALUE_NONE),

    /**
     * 一键登录
     */
    TYPE_AUTO_LOGIN(TYPE_VALUE_AUTO_LOGIN, AUTH_TYPE_VALUE_NONE),

    /**
     * VK登录
     */
    @Deprecated
    TYPE_VK_LOGIN(TYPE_VALUE_VK_LOGIN, AUTH_TYPE_VALUE_NONE),

    /**
     * Google登录
     */
    TYPE_GOOGLE_LOGIN(TYPE_VALUE_GOOGLE_LOGIN, AUTH_TYPE_VALUE_NONE),

    /**
     * line登录
     */
    TYPE_LINE_LOGIN(TYPE_VALUE_LINE_LOGIN, AUTH_TYPE_VALUE_NONE),

    /**
     * Twitter登录
     */
    TYPE_TWITTER_LOGIN(TYPE_VALUE_TWITTER_LOGIN, AUTH_TYPE_VALUE_NONE),

    /**
     * tiktok登录
     */
    TYPE_TIKTOK_LOGIN(TYPE_VALUE_TIKTOK_LOGIN, AUTH_TYPE_VALUE_NONE),

    /**
     * Google Play Games Services登录
     */
    TYPE_GOOGLE_PLAY_GAMES_SERVICES_LOGIN(LoginConstants.TYPE_GOOGLE_PLAY_GAMES_SERVICES_LOGIN, AUTH_TYPE_VALUE_NONE),

    /**
     * discord登录
     */
    TYPE_DISCORD_LOGIN(TYPE_VALUE_DISCORD_LOGIN, AUTH_TYPE_VALUE_NONE),

    /**
     * Instagram登录
     */
    TYPE_INSTAGRAM_LOGIN(TYPE_VALUE_INSTAGRAM_LOGIN, AUTH_TYPE_VALUE_NONE),

    /**
     * steam登录
     */
    TYPE_STEAM_LOGIN(TYPE_VALUE_STEAM_LOGIN, AUTH_TYPE_VALUE_NONE);

    /**
     * 登录类型
     */
    private int loginType;
    /**
     * 认证类型
     */
    private int authType;

    /**
     * The platform entries all share login code 1 and differ only in auth code. For example,
     * mobile is (1, 1) and the umbrella platform entry is (1, -1).
     */
    LoginType(int loginType, int authType) {
        this.loginType = loginType;
        this.authType = authType;
    }

    /**
     * 获取登录类型
     */
    public int getLoginType() {
        return loginType;
    }

    /**
     * 获取绑定类型
     */
    public int getBindType() {
        // Starts at -1, and -1 is the result for every constant the switch does not list. These
        // are TYPE_NONE, TYPE_QUICK_LOGIN, TYPE_COMMON_PLATFORM_LOGIN, TYPE_LILITH_LOGIN,
        // TYPE_AUTO_LOGIN, the two deprecated entries, TYPE_DISCORD_LOGIN and
        // TYPE_INSTAGRAM_LOGIN.
        int bindType = -1;
        switch(this) {
            // Platform variants map to their auth code, so mobile gives 1 and email gives 0.
            // TYPE_LILITH_LOGIN shares email's codes but is not listed, so it gives -1.
            case TYPE_MOBILE_LOGIN:
                bindType = AUTH_TYPE_VALUE_MOBILE_LOGIN;
                break;
            case TYPE_EMAIL_LOGIN:
                bindType = AUTH_TYPE_VALUE_LILITH_LOGIN;
                break;
            // Third-party channels return their own login code; for example, TYPE_FACEBOOK_LOGIN
            // gives 2, the same value getLoginType returns.
            case TYPE_FACEBOOK_LOGIN:
                bindType = TYPE_VALUE_FACEBOOK_LOGIN;
                break;
            case TYPE_WECHAT_LOGIN:
                bindType = TYPE_VALUE_WECHAT_LOGIN;
                break;
            case TYPE_QQ_LOGIN:
                bindType = TYPE_VALUE_QQ_LOGIN;
                break;
            case TYPE_GOOGLE_LOGIN:
                bindType = TYPE_VALUE_GOOGLE_LOGIN;
                break;
            case TYPE_LINE_LOGIN:
                bindType = TYPE_VALUE_LINE_LOGIN;
                break;
            case TYPE_TWITTER_LOGIN:
                bindType = TYPE_VALUE_TWITTER_LOGIN;
                break;
            case TYPE_WEIBO_LOGIN:
                bindType = TYPE_VALUE_WEIBO_LOGIN;
                break;
            case TYPE_GOOGLE_PLAY_GAMES_SERVICES_LOGIN:
                bindType = LoginConstants.TYPE_GOOGLE_PLAY_GAMES_SERVICES_LOGIN;
                break;
            case TYPE_TIKTOK_LOGIN:
                bindType = TYPE_VALUE_TIKTOK_LOGIN;
                break;
            case TYPE_STEAM_LOGIN:
                bindType = TYPE_VALUE_STEAM_LOGIN;
                break;
        }

        return bindType;
    }

    /**
     * 获取认证类型
     */
    public int getAuthType() {
        return authType;
    }

    /**
     * 解析成登录类型
     */
    public static LoginType parseValue(int loginType, int authType) {
        // Returns the first constant whose two codes both match, or null when none does. For
        // example, (0, -1) gives TYPE_QUICK_LOGIN, while (100, -1) and (4, 0) give null.
        LoginType[] types = LoginType.values();
        if (types == null) {
            return null;
        }
        for (LoginType type : types) {
            if (type.getLoginType() == loginType && type.getAuthType() == authType) {
                return type;
            }
        }

        return null;
    }

    /**
     * 是否平台登录(含手机号&Lilith自身)
     */
    public boolean isPlatformLogin() {
        // True for exactly the four constants with login code 1: TYPE_COMMON_PLATFORM_LOGIN,
        // TYPE_LILITH_LOGIN, TYPE_MOBILE_LOGIN and TYPE_EMAIL_LOGIN.
        boolean isPlatform = (loginType == TYPE_VALUE_PLATFORM_LOGIN);
        return isPlatform;
    }

    /**
     * 是否第三方登录
     */
    public boolean isThirdParty() {
        // Works as an exclusion list, so any constant not named here counts as third-party. That
        // includes the deprecated entries and any newly added constant, so a new first-party type
        // must be added to this list.
        boolean isThirdParty = (
                (this != TYPE_NONE)
                        && (this != TYPE_QUICK_LOGIN)
                        && (this != TYPE_COMMON_PLATFORM_LOGIN)
                        && (this != TYPE_LILITH_LOGIN)
                        && (this != TYPE_MOBILE_LOGIN)
                        && (this != TYPE_EMAIL_LOGIN)
                        && (this != TYPE_AUTO_LOGIN) );
        return isThirdParty;
    }
}
