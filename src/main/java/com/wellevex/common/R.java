package com.wellevex.common;

public final class R {
    private R() {}

    public static final class color {
        public static int check_color = 0x7f06005c;

        private color() {}
    }

    public static final class drawable {
        public static int bg_back_circle = 0x7f0800fb;
        public static int n_sdk_log_type_text_color_selector = 0x7f0802d9;
        public static int n_sdk_tools_view_bg = 0x7f0802eb;

        private drawable() {}
    }

    public static final class id {
        public static int af_config = 0x7f0a004b;
        public static int af_get_uid = 0x7f0a004c;
        public static int af_init = 0x7f0a004d;
        public static int af_set_customId = 0x7f0a004e;
        public static int ai_help_config = 0x7f0a004f;
        public static int ai_help_push_init = 0x7f0a0050;
        public static int config = 0x7f0a014b;
        public static int env = 0x7f0a0184;
        public static int env_url = 0x7f0a0185;
        public static int fb_auto_log_event = 0x7f0a01c1;
        public static int fb_collect_ad_id = 0x7f0a01c2;
        public static int fb_config = 0x7f0a01c3;
        public static int fb_login = 0x7f0a01c4;
        public static int firebase_config = 0x7f0a01c8;
        public static int firebase_get_app_instance_id = 0x7f0a01c9;
        public static int firebase_set_user_id = 0x7f0a01ca;
        public static int function_ad = 0x7f0a01d5;
        public static int function_all = 0x7f0a01d6;
        public static int function_area = 0x7f0a01d7;
        public static int function_crosspromotion = 0x7f0a01d8;
        public static int function_game = 0x7f0a01d9;
        public static int function_push = 0x7f0a01da;
        public static int function_sdk = 0x7f0a01db;
        public static int function_web = 0x7f0a01dc;
        public static int google_config = 0x7f0a01e0;
        public static int init = 0x7f0a0226;
        public static int init_msg = 0x7f0a0227;
        public static int line_config = 0x7f0a0262;
        public static int login = 0x7f0a0272;
        public static int login_config = 0x7f0a0273;
        public static int login_msg = 0x7f0a0274;
        public static int push_account_id = 0x7f0a0376;
        public static int push_init_info = 0x7f0a0377;
        public static int push_tags = 0x7f0a0378;
        public static int radio_bi = 0x7f0a037a;
        public static int radio_net = 0x7f0a037b;
        public static int radio_normal = 0x7f0a037c;
        public static int radio_tool = 0x7f0a037d;
        public static int radiogroup = 0x7f0a037e;
        public static int recyclerview = 0x7f0a0382;
        public static int root_view = 0x7f0a0391;
        public static int server_init_msg = 0x7f0a03a6;
        public static int snapchat_config = 0x7f0a03b9;
        public static int viewpager = 0x7f0a0444;

        private id() {}
    }

    public static final class layout {
        public static int n_sdk_aihelp_tools_view = 0x7f0d00da;
        public static int n_sdk_appsflyer_tools_view = 0x7f0d00db;
        public static int n_sdk_base_tools_view = 0x7f0d00dc;
        public static int n_sdk_debug_view = 0x7f0d00dd;
        public static int n_sdk_dialog_debug_view = 0x7f0d00e0;
        public static int n_sdk_facebook_tools_view = 0x7f0d00f0;
        public static int n_sdk_firebase_tools_view = 0x7f0d00f1;
        public static int n_sdk_google_tools_view = 0x7f0d00f2;
        public static int n_sdk_line_tools_view = 0x7f0d00f4;
        public static int n_sdk_push_tools_view = 0x7f0d00f7;
        public static int n_sdk_snapchat_tools_view = 0x7f0d00f8;
        public static int n_sdk_tools_view = 0x7f0d00fa;

        private layout() {}
    }

    public static final class style {
        public static int NosdkCommonFullscreenDialog = 0x7f1300e7;

        private style() {}
    }
}
