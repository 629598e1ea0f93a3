package com.wellevex.nosdk.unity.config;

public final class R {
    private R() {
    }

    public static final class array {
        private array() {
        }

        public static int snap_connect_scopes = 2130903041;
    }

    public static final class bool {
        private bool() {
        }

        public static int n_sdk_config_debug = 2131034119;
        public static int n_sdk_config_enable_captcha = 2131034120;
        public static int n_sdk_config_enable_facebook_login = 2131034121;
        public static int n_sdk_config_enable_get_facebook_friends = 2131034122;
        public static int n_sdk_config_enable_google_login = 2131034123;
        public static int n_sdk_config_enable_google_saved_games = 2131034124;
        public static int n_sdk_config_enable_line_login = 2131034125;
        public static int n_sdk_config_enable_wellevex_login = 2131034126;
        public static int n_sdk_config_enable_sentry = 2131034127;
        public static int n_sdk_config_enable_snapchat_login = 2131034128;
        public static int n_sdk_config_hide_pay_loading = 2131034129;
        public static int n_sdk_config_is_show_linked_channel_info_with_guest = 2131034130;
        public static int n_sdk_config_samsung_pay_test_mode = 2131034131;
        public static int n_sdk_config_silent_mode = 2131034132;
        public static int n_sdk_config_taiwan_sdk = 2131034133;
    }

    public static final class integer {
        private integer() {
        }

        public static int n_sdk_config_game_id = 2131427336;
        public static int n_sdk_config_pay_channel = 2131427337;
    }

    public static final class string {
        private string() {
        }

        public static int apps_flyer_dev_key = 2131886189;
        public static int facebook_app_id = 2131886336;
        public static int facebook_client_token = 2131886337;
        public static int fb_login_protocol_scheme = 2131886341;
        public static int game_name = 2131886344;
        public static int wellevex_platform_app_id = 2131886431;
        public static int wellevex_platform_app_secret = 2131886432;
        public static int n_sdk_config_aihelp_app_id = 2131886521;
        public static int n_sdk_config_aihelp_app_key = 2131886522;
        public static int n_sdk_config_aihelp_domain = 2131886523;
        public static int n_sdk_config_client_type = 2131886524;
        public static int n_sdk_config_game_bi_upload_action = 2131886525;
        public static int n_sdk_config_game_key = 2131886526;
        public static int n_sdk_config_line_channel_id = 2131886527;
        public static int n_sdk_config_login_container_background_opacity = 2131886528;
        public static int omni_google_app_id = 2131886641;
        public static int server_client_id = 2131886656;
        public static int snap_chat_client_id = 2131886657;
        public static int snap_chat_login_deep_link_host = 2131886658;
        public static int snap_chat_login_deep_link_path = 2131886659;
        public static int snap_chat_login_deep_link_scheme = 2131886660;
        public static int snap_chat_redirect_url = 2131886661;
    }

    public static final class xml {
        private xml() {
        }

        public static int omni_backup_rule = 2132082693;
        public static int omni_file_paths = 2132082694;
    }
}
