package com.elvebex.warpath.gp.resources;

public final class R {
    private R() {
    }

    public static final class bool {
        public static final int lilith_sdk_daike_email_enable = 2131034118;
        public static final int lilith_sdk_is_debug = 2131034119;
        public static final int lilith_sdk_is_foreign = 2131034120;
        public static final int lilith_sdk_show_lilith = 2131034122;
        public static final int lilith_sdk_switcher_login_auto = 2131034123;
        public static final int lilith_sdk_switcher_login_fb = 2131034124;
        public static final int lilith_sdk_switcher_login_google = 2131034125;
        public static final int lilith_sdk_switcher_login_google_plus = 2131034126;
        public static final int lilith_sdk_switcher_login_lilith = 2131034127;
        public static final int lilith_sdk_switcher_login_mobile = 2131034128;
        public static final int lilith_sdk_switcher_login_qq = 2131034129;
        public static final int lilith_sdk_switcher_login_quick = 2131034130;
        public static final int lilith_sdk_switcher_login_wechat = 2131034131;
        public static final int lilith_sdk_switcher_pay_ali = 2131034132;
        public static final int lilith_sdk_switcher_pay_google = 2131034133;
        public static final int lilith_sdk_switcher_pay_my_card = 2131034134;
        public static final int lilith_sdk_switcher_pay_play_phone = 2131034135;
        public static final int lilith_sdk_switcher_pay_samsung = 2131034136;
        public static final int lilith_sdk_switcher_pay_union = 2131034137;
        public static final int lilith_sdk_switcher_pay_wechat = 2131034138;

        private bool() {
        }
    }

    public static final class string {
        public static final int cbt_tag_name = 2131755046;
        public static final int default_web_client_id = 2131755094;
        public static final int firebase_database_url = 2131755106;
        public static final int gcm_defaultSenderId = 2131755108;
        public static final int google_api_key = 2131755109;
        public static final int google_app_id = 2131755110;
        public static final int google_crash_reporting_api_key = 2131755111;
        public static final int google_storage_bucket = 2131755112;
        public static final int kilobytes_per_second = 2131755120;
        public static final int lilith_sdk_adjust_app_secrets = 2131755190;
        public static final int lilith_sdk_adjust_app_token = 2131755191;
        public static final int lilith_sdk_adwords_conversion_id = 2131755192;
        public static final int lilith_sdk_adwords_install_label = 2131755193;
        public static final int lilith_sdk_adwords_launch_label = 2131755194;
        public static final int lilith_sdk_adwords_purchase_label = 2131755195;
        public static final int lilith_sdk_app_id = 2131755196;
        public static final int lilith_sdk_apps_flyer_token = 2131755197;
        public static final int lilith_sdk_daike_app_id = 2131755214;
        public static final int lilith_sdk_daike_email_addr = 2131755215;
        public static final int lilith_sdk_daike_secret = 2131755216;
        public static final int lilith_sdk_daike_token = 2131755217;
        public static final int lilith_sdk_facebook_app_id = 2131755244;
        public static final int lilith_sdk_facebook_app_invite_url = 2131755245;
        public static final int lilith_sdk_game_id = 2131755249;
        public static final int lilith_sdk_gdt_app_id = 2131755250;
        public static final int lilith_sdk_gdt_app_secret = 2131755251;
        public static final int lilith_sdk_google_play_game_id = 2131755253;
        public static final int lilith_sdk_google_server_client_id = 2131755255;
        public static final int lilith_sdk_payssion_api_key = 2131755346;
        public static final int lilith_sdk_playphone_secret_key = 2131755350;
        public static final int lilith_sdk_qq_app_id = 2131755354;
        public static final int lilith_sdk_report_adjust_activation = 2131755355;
        public static final int lilith_sdk_talking_data_app_id = 2131755371;
        public static final int lilith_sdk_toutiao_app_id = 2131755373;
        public static final int lilith_sdk_wechat_app_id = 2131755381;
        public static final int notification_download_complete = 2131755419;
        public static final int notification_download_failed = 2131755420;
        public static final int project_id = 2131755448;
        public static final int state_completed = 2131755507;
        public static final int state_connecting = 2131755508;
        public static final int state_downloading = 2131755509;
        public static final int state_failed = 2131755510;
        public static final int state_failed_cancelled = 2131755511;
        public static final int state_failed_fetching_url = 2131755512;
        public static final int state_failed_sdcard_full = 2131755513;
        public static final int state_failed_unlicensed = 2131755514;
        public static final int state_fetching_url = 2131755515;
        public static final int state_idle = 2131755516;
        public static final int state_paused_by_request = 2131755517;
        public static final int state_paused_network_setup_failure = 2131755518;
        public static final int state_paused_network_unavailable = 2131755519;
        public static final int state_paused_roaming = 2131755520;
        public static final int state_paused_sdcard_unavailable = 2131755521;
        public static final int state_paused_wifi_disabled = 2131755522;
        public static final int state_paused_wifi_unavailable = 2131755523;
        public static final int state_unknown = 2131755524;
        public static final int time_remaining = 2131755527;
        public static final int time_remaining_notification = 2131755528;

        private string() {
        }
    }

    public static final class integer {
        public static final int lilith_sdk_report_trac = 2131361803;

        private integer() {
        }
    }
}
