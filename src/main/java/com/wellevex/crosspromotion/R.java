package com.wellevex.crosspromotion;

public final class R {
    private R() {
    }

    public static final class attr {
        /**
         *  画笔的粗细度
         */
        public static int backgroundWidth=0x7f04008c;
        /**
         *  顺时针还是逆时针
         */
        public static int clockwise=0x7f0400cb;
        /**
         *  第一个圈的颜色
         */
        public static int backgroundColor=0x7f040087;
        /**
         *  画笔的粗细度
         */
        public static int circleWidth=0x7f0400c2;
        /**
         *  圆圈颜色
         */
        public static int circleColor=0x7f0400bf;
        /**
         *  是否显示中间进度
         */
        public static int showCountDownText=0x7f040278;

        public static int countDownTextUnit=0x7f040103;

        public static int textColor=0x7f0402c6;
        /**
         *  中间进度文字的大小
         */
        public static int textSize=0x7f0402cf;

        private attr() {
        }
    }

    public static final class dimen {
        public static int cps_ad_view_height=0x7f070082;
        public static int cps_ad_view_width=0x7f070085;
        public static int cps_ad_view_margin_top=0x7f070084;
        public static int cps_ad_view_margin_bottom=0x7f070083;
        public static int cps_download_view_width=0x7f07008e;
        public static int cps_download_view_height=0x7f07008c;
        public static int cps_download_view_margin_bottom=0x7f07008d;
        public static int cps_close_view_width=0x7f070089;
        public static int cps_close_view_height=0x7f070086;
        public static int cps_close_view_margin_right=0x7f070087;
        public static int cps_close_view_margin_top=0x7f070088;
        public static int cps_h5_error_view_margin_top=0x7f07008f;
        public static int cps_container_view_height=0x7f07008a;
        public static int cps_container_view_width=0x7f07008b;

        private dimen() {
        }
    }

    public static final class drawable {


        public static int cps_bg_web_menu=0x7f080132;

        public static int cps_bg_web_refresh_button=0x7f080133;

        public static int cps_bg_web_refresh_button_normal=0x7f080134;

        public static int cps_bg_web_refresh_button_pressed=0x7f080135;


        public static int cps_dialog_interstitial_ad_corner=0x7f080136;


        public static int cps_video_error=0x7f080137;

        public static int cps_web_ic_close=0x7f080138;

        public static int cps_web_ic_empty=0x7f080139;

        public static int cps_web_ic_refresh=0x7f08013a;

        private drawable() {
        }
    }

    public static final class id {
        public static int count_down_view=0x7f0a0155;
        public static int functional_area=0x7f0a01dd;
        public static int iv_ad_img=0x7f0a0234;
        public static int iv_close=0x7f0a023b;
        public static int iv_content=0x7f0a023d;
        public static int iv_download=0x7f0a0240;
        public static int iv_refresh=0x7f0a024b;
        public static int view_container=0x7f0a0433;
        public static int web_view=0x7f0a0447;
        public static int iv_more_games=0x7f0a024a;
        public static int iv_box_frame=0x7f0a0238;
        public static int view_error=0x7f0a0435;
        public static int video_view=0x7f0a042d;
        public static int youtube_player_view=0x7f0a0456;

        private id() {
        }
    }

    public static final class layout {
        public static int cps_dialog_interstitial_ad=0x7f0d006d;
        public static int cps_dialog_interstitial_video_ad=0x7f0d006e;
        public static int cps_dialog_interstitial_web_ad=0x7f0d006f;

        private layout() {
        }
    }

    public static final class style {
        public static int CpsAdDialogStyle=0x7f1300a9;

        private style() {
        }
    }

    public static final class styleable {
        public static int[] CountDownProgressBar;
        /**
         *  画笔的粗细度
         */
        public static int CountDownProgressBar_backgroundWidth=1;
        /**
         *  顺时针还是逆时针
         */
        public static int CountDownProgressBar_clockwise=4;
        /**
         *  第一个圈的颜色
         */
        public static int CountDownProgressBar_backgroundColor=0;
        /**
         *  画笔的粗细度
         */
        public static int CountDownProgressBar_circleWidth=3;
        /**
         *  圆圈颜色
         */
        public static int CountDownProgressBar_circleColor=2;
        /**
         *  是否显示中间进度
         */
        public static int CountDownProgressBar_showCountDownText=6;

        public static int CountDownProgressBar_countDownTextUnit=5;

        public static int CountDownProgressBar_textColor=7;
        /**
         *  中间进度文字的大小
         */
        public static int CountDownProgressBar_textSize=8;


        static {
            CountDownProgressBar = new int[] {
                    0x7f040087, 0x7f04008c, 0x7f0400bf, 0x7f0400c2,
                    0x7f0400cb, 0x7f040103, 0x7f040278, 0x7f0402c6,
                    0x7f0402cf
            };
        }

        private styleable() {
        }
    }

}
