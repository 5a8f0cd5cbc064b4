package com.galnotra.sdk.common.constant;

/**
 * Login type values are not contiguous: 3 and 12 are unused, and 4 and 8 are deprecated.
 * TYPE_VALUE_LOGIN_TYPE_MAX must track the highest real type, now 18, while 100 sits outside that
 * range. AUTH_TYPE_VALUE_MOBILE_LOGIN and AUTH_TYPE_VALUE_SESSIONID_NONE share the value 1.
 */
public interface LoginConstants {
    //平台登录
    int TYPE_VALUE_PLATFORM_LOGIN = 1;
    //没有登录类型
    int TYPE_VALUE_NONE = -1;
    //快速登录
    int TYPE_VALUE_QUICK_LOGIN = 0;
    //一键登录
    int TYPE_VALUE_AUTO_LOGIN = 7;

    //Facebook 登录
    int TYPE_VALUE_FACEBOOK_LOGIN = 2;
    //GooglePlus 登录
    @Deprecated
    int TYPE_VALUE_GOOGLE_PLUS_LOGIN = 4;
    //微信登录
    int TYPE_VALUE_WECHAT_LOGIN = 5;
    //QQ登录
    int TYPE_VALUE_QQ_LOGIN = 6;
    //VK登录
    @Deprecated
    int TYPE_VALUE_VK_LOGIN = 8;
    //Google登录
    int TYPE_VALUE_GOOGLE_LOGIN = 9;
    //LINE 登录
    int TYPE_VALUE_LINE_LOGIN = 10;
    //推特登录
    int TYPE_VALUE_TWITTER_LOGIN = 11;
    //新浪微博登录
    int TYPE_VALUE_WEIBO_LOGIN = 13;
    //Google Play Games Services 登录
    int TYPE_GOOGLE_PLAY_GAMES_SERVICES_LOGIN = 14;
    //tiktok   登录
    int TYPE_VALUE_TIKTOK_LOGIN = 15;
    //steam登录
    int TYPE_VALUE_STEAM_LOGIN = 16;
    //discord登录
    int TYPE_VALUE_DISCORD_LOGIN = 17;
    //Instagram登录
    int TYPE_VALUE_INSTAGRAM_LOGIN = 18;

    //在Login新登录类型的时候，修改此值为最后Login增加的ID
    int TYPE_VALUE_LOGIN_TYPE_MAX = TYPE_VALUE_INSTAGRAM_LOGIN;

    //更多 登录的时候，伪登录类型
    int TYPE_VALUE_LOGIN_TYPE_MORE = 100;


    //登录模式,验证码
    int LOGIN_MODE_CODE = 1;
    //登录模式,运营商
    int LOGIN_MODE_MNO = 2;
    //登录模式,token
    int LOGIN_MODE_TOKEN = 3;
    //登录模式,密码
    int LOGIN_MODE_PWD = 4;


    //一键登录服务提供类型--闪验
    int SERVICE_PROVIDER_SHANYAN = 1;
    //一键登录服务提供类型--阿里
    int SERVICE_PROVIDER_ALIYUN = 2;

    //无登录类型
    int AUTH_TYPE_VALUE_NONE = -1;
    //Lilith登录类型
    int AUTH_TYPE_VALUE_LILITH_LOGIN = 0;
    //手机号登录类型
    int AUTH_TYPE_VALUE_MOBILE_LOGIN = 1;
    //sessionId登录类型
    int AUTH_TYPE_VALUE_SESSIONID_NONE = 1;
}
