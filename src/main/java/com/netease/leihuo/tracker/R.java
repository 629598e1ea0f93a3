package com.netease.leihuo.tracker;

/** The tracker's resources, pinned in res/values/public.xml. */
public final class R {
    private R() {}

    public static final class attr {
        private attr() {}

        public static int placement_id = 0x7f040e00;
    }

    public static final class id {
        private id() {}

        public static int view_ad = 0x7f0a0e00;
        public static int iv = 0x7f0a0e01;
        public static int sv = 0x7f0a0e02;
        public static int tracker_end_image = 0x7f0a0e03;
        public static int tracker_top_bar = 0x7f0a0e04;
        public static int tracker_top_icon = 0x7f0a0e05;
        public static int tracker_top_title = 0x7f0a0e06;
        public static int tracker_top_desc = 0x7f0a0e07;
        public static int tracker_bottom_bar = 0x7f0a0e08;
        public static int tracker_bottom_icon = 0x7f0a0e09;
        public static int tracker_bottom_title = 0x7f0a0e0a;
        public static int tracker_bottom_desc = 0x7f0a0e0b;
        public static int tracker_more = 0x7f0a0e0c;
        public static int tracker_progress = 0x7f0a0e0d;
        public static int tracker_play = 0x7f0a0e0e;
        public static int tracker_volume = 0x7f0a0e0f;
        public static int tracker_close = 0x7f0a0e10;
        public static int tracker_close_text = 0x7f0a0e11;
    }

    public static final class layout {
        private layout() {}

        public static int activity_tracker_full_ad = 0x7f0d0e00;
        public static int layout_ad_tracker = 0x7f0d0e01;
    }

    public static final class styleable {
        private styleable() {}

        public static int[] AdTrackerView = {0x7f040e00};
        public static int AdTrackerView_placement_id = 0;
    }
}
