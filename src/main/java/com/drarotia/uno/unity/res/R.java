package com.drarotia.uno.unity.res;

public final class R {
    private R() {}
    public static final class color {
        private color(){}

        public static int hms_background = 0x7F060092;
        public static int hms_black = 0x7F060093;
        public static int hwpush_bgcolor = 0x7F060094;
        public static int hwpush_black = 0x7F060095;
        public static int hwpush_black_color = 0x7F060096;
        public static int hwpush_bt_txt_nor = 0x7F060097;
        public static int hwpush_select_color = 0x7F060098;
        public static int hwpush_text_color_history_url = 0x7F060099;
        public static int hwpush_text_color_snapshot_title = 0x7F06009A;
        public static int hwpush_white = 0x7F06009B;
    }
    public static final class dimen {
        private dimen(){}

        public static int hms_dialog_padding = 0x7F0700C2;
        public static int hms_textview_jump_size = 0x7F0700C3;
    }
    public static final class drawable {
        private drawable(){}

        public static int hms_cancel = 0x7F08018F;
        public static int hms_progress_bar = 0x7F080190;
        public static int hwpush_ab_bottom_emui = 0x7F080191;
        public static int hwpush_background_emui = 0x7F080192;
        public static int hwpush_btn_check_off_emui = 0x7F080193;
        public static int hwpush_btn_check_off_pressed_emui = 0x7F080194;
        public static int hwpush_btn_check_on_emui = 0x7F080195;
        public static int hwpush_btn_check_on_pressed_emui = 0x7F080196;
        public static int hwpush_ic_cancel = 0x7F080197;
        public static int hwpush_ic_cancel_light = 0x7F080198;
        public static int hwpush_ic_toolbar_advance = 0x7F080199;
        public static int hwpush_ic_toolbar_back = 0x7F08019A;
        public static int hwpush_ic_toolbar_collect = 0x7F08019B;
        public static int hwpush_ic_toolbar_delete = 0x7F08019C;
        public static int hwpush_ic_toolbar_multiple = 0x7F08019D;
        public static int hwpush_ic_toolbar_multiple1 = 0x7F08019E;
        public static int hwpush_ic_toolbar_refresh = 0x7F08019F;
        public static int hwpush_list_activated_emui = 0x7F0801A0;
        public static int hwpush_list_icon = 0x7F0801A1;
        public static int hwpush_main_icon = 0x7F0801A2;
        public static int hwpush_no_collection = 0x7F0801A3;
        public static int hwpush_pic_ab_number = 0x7F0801A4;
        public static int hwpush_pic_ab_number_light = 0x7F0801A5;
        public static int hwpush_progress = 0x7F0801A6;
        public static int jump_button = 0x7F0801C4;
        public static int omni_dialog_bg = 0x7F08031F;
        public static int omni_fcm_notification_icon = 0x7F080320;
    }
    public static final class id {
        private id(){}

        public static int big_pic = 0x7F0A0105;
        public static int fullscreen_button = 0x7F0A01D4;
        public static int hms_cancel_button = 0x7F0A01E9;
        public static int hms_message_text = 0x7F0A01EA;
        public static int hms_progress_bar = 0x7F0A01EB;
        public static int hms_update_message = 0x7F0A01EC;
        public static int hwpush_bottom_bar = 0x7F0A01F1;
        public static int hwpush_bottombar_backward_layout = 0x7F0A01F2;
        public static int hwpush_bottombar_collect_layout = 0x7F0A01F3;
        public static int hwpush_bottombar_delete_layout = 0x7F0A01F4;
        public static int hwpush_bottombar_forward_layout = 0x7F0A01F5;
        public static int hwpush_bottombar_refresh_layout = 0x7F0A01F6;
        public static int hwpush_bottombar_selectall_layout = 0x7F0A01F7;
        public static int hwpush_bt_back_img = 0x7F0A01F8;
        public static int hwpush_bt_back_txt = 0x7F0A01F9;
        public static int hwpush_bt_collect_img = 0x7F0A01FA;
        public static int hwpush_bt_collect_tip_img = 0x7F0A01FB;
        public static int hwpush_bt_collect_txt = 0x7F0A01FC;
        public static int hwpush_bt_delete = 0x7F0A01FD;
        public static int hwpush_bt_delete_img = 0x7F0A01FE;
        public static int hwpush_bt_delete_txt = 0x7F0A01FF;
        public static int hwpush_bt_forward_img = 0x7F0A0200;
        public static int hwpush_bt_forward_txt = 0x7F0A0201;
        public static int hwpush_bt_refresh_img = 0x7F0A0202;
        public static int hwpush_bt_refresh_txt = 0x7F0A0203;
        public static int hwpush_bt_selectall_img = 0x7F0A0204;
        public static int hwpush_bt_selectall_txt = 0x7F0A0205;
        public static int hwpush_collect_tip_layout = 0x7F0A0206;
        public static int hwpush_collection_list = 0x7F0A0207;
        public static int hwpush_delCheck = 0x7F0A0208;
        public static int hwpush_favicon = 0x7F0A0209;
        public static int hwpush_msg_show_view = 0x7F0A020A;
        public static int hwpush_msg_title = 0x7F0A020B;
        public static int hwpush_no_collection_icon = 0x7F0A020C;
        public static int hwpush_no_collection_text = 0x7F0A020D;
        public static int hwpush_no_collection_view = 0x7F0A020E;
        public static int hwpush_progressbar = 0x7F0A020F;
        public static int hwpush_selfshowmsg_content = 0x7F0A0210;
        public static int hwpush_selfshowmsg_layout = 0x7F0A0211;
        public static int hwpush_selfshowmsg_title = 0x7F0A0212;
        public static int hwpush_title_bar_bottom_line = 0x7F0A0213;
        public static int hwpush_titlebar = 0x7F0A0214;
        public static int hwpush_txt_delitem = 0x7F0A0215;
        public static int hwpush_txt_delnum = 0x7F0A0216;
        public static int icon = 0x7F0A0217;
        public static int jump_button = 0x7F0A0254;
        public static int line1 = 0x7F0A025F;
        public static int line3 = 0x7F0A0261;
        public static int linear_buttons = 0x7F0A0267;
        public static int linear_icons = 0x7F0A0269;
        public static int listview_layout = 0x7F0A0270;
        public static int right_btn = 0x7F0A038B;
        public static int small_btn = 0x7F0A03B3;
        public static int smallicon = 0x7F0A03B4;
        public static int status_bar_latest_event_content = 0x7F0A03CF;
        public static int text = 0x7F0A03E6;
        public static int title = 0x7F0A03ED;
        public static int video_view = 0x7F0A042D;
    }
    public static final class layout {
        private layout(){}

        public static int hms_download_dialog = 0x7F0D0080;
        public static int hms_update_dialog = 0x7F0D0081;
        public static int hwpush_buttons_layout = 0x7F0D0082;
        public static int hwpush_collect_tip_dialog = 0x7F0D0083;
        public static int hwpush_collection_item = 0x7F0D0084;
        public static int hwpush_collection_listview = 0x7F0D0085;
        public static int hwpush_icons_layout = 0x7F0D0086;
        public static int hwpush_layout2 = 0x7F0D0087;
        public static int hwpush_layout4 = 0x7F0D0088;
        public static int hwpush_layout7 = 0x7F0D0089;
        public static int hwpush_layout8 = 0x7F0D008A;
        public static int hwpush_msg_show = 0x7F0D008B;
        public static int jump_video = 0x7F0D008F;
    }
    public static final class plurals {
        private plurals(){}

        public static int hwpush_delete_tip = 0x7F100002;
    }
    public static final class string {
        private string(){}

        public static int cloudpush_app_name = 0x7F120081;
        public static int hms_abort = 0x7F120110;
        public static int hms_abort_message = 0x7F120111;
        public static int hms_cancel = 0x7F120112;
        public static int hms_check_failure = 0x7F120113;
        public static int hms_check_no_update = 0x7F120114;
        public static int hms_checking = 0x7F120115;
        public static int hms_confirm = 0x7F120116;
        public static int hms_download_failure = 0x7F120117;
        public static int hms_download_no_space = 0x7F120118;
        public static int hms_download_retry = 0x7F120119;
        public static int hms_downloading = 0x7F12011A;
        public static int hms_install = 0x7F12011B;
        public static int hms_install_message = 0x7F12011C;
        public static int hms_retry = 0x7F12011D;
        public static int hms_update = 0x7F12011E;
        public static int hms_update_message = 0x7F12011F;
        public static int hms_update_title = 0x7F120120;
        public static int hwpush_ability_value = 0x7F120121;
        public static int hwpush_cancel = 0x7F120122;
        public static int hwpush_collect = 0x7F120123;
        public static int hwpush_collect_tip = 0x7F120124;
        public static int hwpush_collect_tip_known = 0x7F120125;
        public static int hwpush_delete = 0x7F120126;
        public static int hwpush_deltitle = 0x7F120127;
        public static int hwpush_dialog_limit_message = 0x7F120128;
        public static int hwpush_dialog_limit_ok = 0x7F120129;
        public static int hwpush_dialog_limit_title = 0x7F12012A;
        public static int hwpush_forward = 0x7F12012B;
        public static int hwpush_goback = 0x7F12012C;
        public static int hwpush_loading_title = 0x7F12012D;
        public static int hwpush_msg_collect = 0x7F12012E;
        public static int hwpush_msg_favorites = 0x7F12012F;
        public static int hwpush_no_collection = 0x7F120130;
        public static int hwpush_refresh = 0x7F120131;
        public static int hwpush_request_provider_permission = 0x7F120132;
        public static int hwpush_richmedia = 0x7F120133;
        public static int hwpush_selectall = 0x7F120134;
        public static int hwpush_unselectall = 0x7F120135;
        public static int ngpush_permission_alert_msg = 0x7F120220;
        public static int ngpush_permission_alert_title = 0x7F120221;
    }
    public static final class style {
        private style(){}

        public static int AppBaseTheme = 0x7F130005;
        public static int AppTheme = 0x7F130006;
        public static int hwpush_NoActionBar = 0x7F130212;
    }
    public static final class xml {
        private xml(){}

        public static int remote_config_defaults = 0x7F150007;
    }
}
