package com.wellevex.push;

public final class R {

    private R() {

    }

    public static final class string {

        private string() {
        }

        public static int default_notification_channel_id = 2131886256;

        public static int default_notification_channel_name = 2131886257;

    }
}
