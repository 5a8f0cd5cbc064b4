/*
 * Holds the string keys under which SDK configuration values are stored and looked up: version and
 * environment, region flags, per-channel login and payment switches, protocol display options,
 * logging and reporting switches, and identifiers for outside services. Every field is implicitly
 * public, static and final. Because they are compile-time constants, their values are copied into
 * each class that reads them, so changing a value only reaches a caller once that caller is
 * recompiled. The key text, not the field name, is what identifies a setting.
 */
package com.galnotra.sdk.common.constant;

public interface ConfigConstants {
    //版本号
    String KEY_INFO_SDK_VERSION_CODE = "lilith_sdk_version_code";
    //版本名称
    String KEY_INFO_SDK_VERSION_NAME = "lilith_sdk_version_name";

    //环境id
    String KEY_INFO_SDK_ENV_ID = "lilith_sdk_env_id";
    //是否海外
    String KEY_INFO_SDK_IS_FOREIGN = "lilith_sdk_is_foreign";


    /**
     * Each login switch key is the common prefix, then switcher_login_, then a channel name. A new
     * channel needs a new field whose string does not repeat an existing key.
     */
    String KEY_INFO_SDK_SWITCHER_LOGIN_FB = "lilith_sdk_switcher_login_fb";
    String KEY_INFO_SDK_SWITCHER_LOGIN_QQ = "lilith_sdk_switcher_login_qq";
    String KEY_INFO_SDK_SWITCHER_LOGIN_WECHAT = "lilith_sdk_switcher_login_wechat";
    String KEY_INFO_SDK_SWITCHER_LOGIN_GOOGLE = "lilith_sdk_switcher_login_google";
    String KEY_INFO_SDK_SWITCHER_LOGIN_TWITTER = "lilith_sdk_switcher_login_twitter";
    String KEY_INFO_SDK_SWITCHER_LOGIN_LILITH = "lilith_sdk_switcher_login_lilith";
    String KEY_INFO_SDK_SWITCHER_LOGIN_AUTO = "lilith_sdk_switcher_login_auto";
    String KEY_INFO_SDK_SWITCHER_LOGIN_WEIBO = "lilith_sdk_switcher_login_weibo";
    String KEY_INFO_SDK_SWITCHER_LOGIN_QUICK = "lilith_sdk_switcher_login_quick";
    String KEY_INFO_SDK_SWITCHER_LOGIN_GOOGLE_PLAY_GAMES_SERVICES = "lilith_sdk_switcher_login_google_play_games_services";
    String KEY_INFO_SDK_SWITCHER_LOGIN_TIKTOK = "lilith_sdk_switcher_login_tiktok";
    String KEY_INFO_SDK_SWITCHER_LOGIN_STEAM = "lilith_sdk_switcher_login_steam";

    /**
     * 支付类配置
     */
    String KEY_INFO_SDK_SWITCHER_PAY_ALI = "lilith_sdk_switcher_pay_ali";
    /**
     * Payment switch keys follow the same prefix-plus-channel pattern under switcher_pay_, so a
     * login switch and a payment switch for the same channel remain distinct keys.
     */
    String KEY_INFO_SDK_SWITCHER_PAY_WECHAT = "lilith_sdk_switcher_pay_wechat";
    String KEY_INFO_SDK_SWITCHER_PAY_PAYPAL = "lilith_sdk_switcher_pay_paypal";
    String KEY_INFO_SDK_SWITCHER_PAY_MY_CARD = "lilith_sdk_switcher_pay_my_card";
    String KEY_INFO_SDK_SWITCHER_PAY_GOOGLE = "lilith_sdk_switcher_pay_google";
    String KEY_INFO_SDK_SWITCHER_PAY_UNION = "lilith_sdk_switcher_pay_union";
    String KEY_INFO_SDK_SWITCHER_PAY_HUAWEI_ABROAD = "lilith_sdk_switcher_pay_huawei_abroad";

    //扫码登录
    String KEY_INFO_SDK_SWITCHER_SCAN_LOGIN = "lilith_sdk_switcher_scan_login";
    //下发是否支付签约开关
    String KEY_INFO_SDK_SWITCHER_PAY_ALI_SIGN_CONTRACT = "lilith_sdk_switcher_pay_ali_sign_contract";
    //由服务端控制是否显示登录界面的协议弹窗
    String KEY_INFO_SDK_SHOW_TERM_VIEW_BY_SERVER = "lilith_sdk_show_term_view_by_server";
    String KEY_INFO_SDK_IS_FAR_LIGHT = "lilith_sdk_is_far_light";
    //马甲开关
    String KEY_INFO_SDK_IS_VEST  = "lilith_sdk_is_vest";
    //虚拟币开关
    String KEY_INFO_SDK_SWITCHER_PAY_VIRTUAL  = "lilith_sdk_switcher_pay_virtual";
    //协议显示配置
    String KEY_INFO_SDK_SHOW_PROTOCOL_EN = "lilith_sdk_show_protocol_en";
    String KEY_INFO_SDK_SHOW_ORI_PROTOCOL = "lilith_sdk_show_ori_protocol";
    //是否开启调试模式
    String KEY_INFO_SDK_IS_DEBUG = "lilith_sdk_is_debug";

    //发行协议开关
    String KEY_INFO_SDK_SWITCHER_PUBLICATION = "lilith_sdk_switcher_publication";
    //Lilith标识
    String KEY_INFO_SDK_LILITH_LOGO = "lilith_sdk_lilith_logo";

    //Google Play服务版本
    String KEY_INFO_SDK_GOOGLE_VERSION  = "com.google.android.gms.version";
    //facebook id
    String KEY_INFO_SDK_FACEBOOK_APPLICATION_ID  = "com.facebook.sdk.ApplicationId";
    /**
     * The two keys just above use dotted library names without the common prefix, and their text
     * must stay exactly as those libraries expect. This key and the next two keep the prefixed
     * form.
     */
    String KEY_INFO_SDK_BAIDU_APP_SECRET_KEY  = "lilith_sdk_baidu_app_secret_key";
    String KEY_INFO_SDK_APPSFLYER_DEV_KEY  = "lilith_sdk_appsflyer_dev_key";
    String KEY_INFO_SDK_TIKTOK_CLIENT_ID  = "lilith_sdk_tiktok_client_id";

    //是否上报游戏SLS日志
    String KEY_INFO_SDK_GAME_SLS_REPORT  = "lilith_sdk_game_sls_report";
    //上报日志级别
    String KEY_INFO_SDK_REPORT_LOG_LEVEL  = "lilith_sdk_report_log_level";
    //登录退出二次确认
    String KEY_INFO_SDK_SHOW_LOGIN_EXIT_SEC_CONFIRM  = "lilith_sdk_show_login_exit_sec_confirm";

    /**
     * These keys use a switch_p_ prefix rather than switcher_pay_, so they are separate entries
     * from the payment switches above even where the channel part matches.
     */
    String KEY_INFO_SDK_S_P_GOOGLE  = "lilith_sdk_switch_p_g";
    String KEY_INFO_SDK_S_P_WT  = "lilith_sdk_switch_p_wt";
    String KEY_INFO_SDK_S_P_AlI  = "lilith_sdk_switch_p_ali";
    String KEY_INFO_SDK_S_P_HW  = "lilith_sdk_switch_p_hw";
    String KEY_INFO_SDK_S_P_MY_CARD  = "lilith_sdk_switch_p_my_card";

    //百度设备激活
    String KEY_INFO_SDK_BAIDU_USER_ACTION_SET_ID  = "lilith_sdk_baidu_user_action_set_id";
    /**
     * The string differs from the field name, so search for the string value when tracing where
     * this setting is written.
     */
    String KEY_INFO_SDK_SWITCHER_CANCEL  = "lilith_sdk_switcher_hide_cancel_account";
    //是否越南
    String KEY_INFO_SDK_IS_VIETNAM  = "lilith_sdk_is_vietnam";
    String KEY_INFO_SDK_IS_VIETNAM_PB  = "lilith_sdk_is_vietnam_pb";
    //是否上报网络诊断
    String KEY_INFO_SDK_DIAGNOSE_NETWORK  = "lilith_sdk_diagnose_network";
    /**
     * As with the cancel switch, the stored string is shorter than the field name, so the value
     * text is what to search for.
     */
    String KEY_INFO_SDK_SWITCHER_PUP_AUTH_VISITOR_SCAN  = "lilith_sdk_switcher_pup_auth";
    String KEY_INFO_SDK_REPORT_TRAC  = "lilith_sdk_report_trac";
    String KEY_LOGIN_INTERFACE_SDK_SHOW_PROTOCOL  = "lilith_sdk_show_protocol";



}
