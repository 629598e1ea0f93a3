package com.drarotia.uno;

public final class R {
    private R() {}
    public static final class mipmap {
        private mipmap(){}
        public static int app_icon = 0x7F0F0000;
        public static int app_icon_round = 0x7F0F0001;
        public static int ic_launcher_background = 0x7F0F0002;
        public static int ic_launcher_foreground = 0x7F0F0003;
    }
    public static final class string {
        private string(){}

        public static int app_name = 0x7F120061;
        public static int default_web_client_id = 0x7F1200B3;
        public static int firebase_database_url = 0x7F120107;
        public static int game_view_content_description = 0x7F120109;
        public static int gcm_defaultSenderId = 0x7F12010A;
        public static int google_api_key = 0x7F12010C;
        public static int google_app_id = 0x7F12010D;
        public static int google_crash_reporting_api_key = 0x7F12010E;
        public static int google_storage_bucket = 0x7F12010F;
        public static int project_id = 0x7F120234;
    }
}
