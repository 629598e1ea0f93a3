package com.wellevex.platform;

public final class R {
    private R() {}

    public static final class anim {
        public static int wellevex_in_bottom = 2130772012;
        public static int wellevex_out_bottom = 2130772013;

        private anim() {}
    }

    public static final class attr {
        public static int img = 2130968965;
        public static int indicator = 2130968967;
        public static int tag = 2130969266;
        public static int text = 2130969271;
        public static int text_color = 2130969296;
        public static int text_size = 2130969297;

        private attr() {}
    }

    public static final class color {
        public static int btn_continue_text_color = 2131099730;
        public static int btn_go_sign_up_text_color = 2131099731;
        public static int forget_password_text_color = 2131099790;
        public static int hint_text_color = 2131099793;
        public static int title_text_color = 2131099920;

        private color() {}
    }

    public static final class dimen {
        public static int wellevex_back_btn_size = 2131165383;
        public static int wellevex_close_btn_size = 2131165384;
        public static int wellevex_contact_btn_size = 2131165385;
        public static int wellevex_edit_text_padding = 2131165386;
        public static int wellevex_edit_text_size = 2131165387;
        public static int wellevex_login_go_register_text_size = 2131165388;
        public static int wellevex_register_go_login_button_margin_bottom = 2131165389;
        public static int wellevex_register_go_login_text_size = 2131165390;
        public static int wellevex_register_privacy_box_margin_top = 2131165391;
        public static int wellevex_register_privacy_box_padding = 2131165392;
        public static int wellevex_register_privacy_check_box_margin = 2131165393;
        public static int wellevex_register_title_text_size = 2131165394;
        public static int wellevex_top_bar_height = 2131165395;

        private dimen() {}
    }

    public static final class drawable {
        public static int bg_wellevex_edit = 2131230972;
        public static int bg_wellevex_white_button = 2131230973;
        public static int bg_red_point_selector = 2131230974;
        public static int bg_text_red_selector = 2131230975;
        public static int wellevex_age_icon_selector = 2131231173;
        public static int wellevex_age_text_color_selector = 2131231174;
        public static int wellevex_bg_age_selector = 2131231175;
        public static int wellevex_bg_wellevex_view_small = 2131231568;
        public static int wellevex_btn_back = 2131231176;
        public static int wellevex_btn_back_press = 2131231177;
        public static int wellevex_btn_back_selector = 2131231178;
        public static int wellevex_btn_close = 2131231179;
        public static int wellevex_btn_close_press = 2131231180;
        public static int wellevex_btn_close_selector = 2131231181;
        public static int wellevex_btn_contact = 2131231182;
        public static int wellevex_btn_contact_press = 2131231183;
        public static int wellevex_btn_contact_selector = 2131231184;
        public static int wellevex_btn_primary = 2131231185;
        public static int wellevex_btn_red = 2131231186;
        public static int wellevex_container = 2131231187;
        public static int wellevex_container_selected = 2131231188;
        public static int wellevex_form = 2131231189;
        public static int wellevex_ic_check_circle_red = 2131231190;
        public static int wellevex_ic_circle_empty = 2131231191;
        public static int wellevex_ic_circle_fill = 2131231192;
        public static int wellevex_ic_hidepassword = 2131231193;
        public static int wellevex_ic_showpassword = 2131231194;
        public static int wellevex_logo = 2131231195;
        public static int wellevex_password_eye_selector = 2131231196;
        public static int wellevex_pattern_bg_landscape = 2131231197;
        public static int wellevex_pattern_bg_vertical = 2131231198;

        private drawable() {}
    }

    public static final class id {
        public static int bottom_line = 2131362059;
        public static int btn_back = 2131362073;
        public static int btn_close = 2131362074;
        public static int btn_contact = 2131362076;
        public static int btn_go_login = 2131362077;
        public static int btn_go_sign_up = 2131362078;
        public static int btn_login = 2131362079;
        public static int btn_next = 2131362081;
        public static int btn_register = 2131362082;
        public static int button = 2131362087;
        public static int checkbox = 2131362102;
        public static int cut_view = 2131362139;
        public static int et_account = 2131362182;
        public static int et_code = 2131362183;
        public static int et_content = 2131362184;
        public static int et_email = 2131362185;
        public static int et_password = 2131362186;
        public static int et_password_re = 2131362187;
        public static int imageView = 2131362335;
        public static int include = 2131362339;
        public static int iv_clean_input = 2131362944;
        public static int iv_eye = 2131362369;
        public static int iv_eye_re = 2131362370;
        public static int iv_logo = 2131362374;
        public static int iv_state_1 = 2131362381;
        public static int iv_state_2 = 2131362382;
        public static int iv_state_3 = 2131362383;
        public static int layout_top_bar = 2131362392;
        public static int line_privacy = 2131362403;
        public static int linearLayout = 2131362406;
        public static int password_area = 2131362659;
        public static int password_area_re = 2131362660;
        public static int relativeLayout3 = 2131362691;
        public static int relativeLayout8 = 2131362692;
        public static int text = 2131362790;
        public static int tv_forgot_password = 2131362815;
        public static int tv_have_account = 2131362945;
        public static int tv_lable = 2131362818;
        public static int tv_log_in = 2131362946;
        public static int tv_new_player = 2131362947;
        public static int tv_privacy = 2131362828;
        public static int tv_sign_up = 2131362948;
        public static int tv_state_1 = 2131362833;
        public static int tv_state_2 = 2131362834;
        public static int tv_state_3 = 2131362835;
        public static int tv_state_tip = 2131362836;
        public static int tv_success_tip = 2131362837;
        public static int tv_title = 2131362842;
        public static int tv_welcome = 2131362846;
        public static int v_left_cut_line = 2131362855;
        public static int view = 2131362862;
        public static int view2 = 2131362863;
        public static int view3 = 2131362864;
        public static int view4 = 2131362865;
        public static int view_container = 2131362867;
        public static int view_logo = 2131362871;
        public static int wellevex_bg_view = 2131362949;

        private id() {}
    }

    public static final class layout {
        public static int activity_wellevex_contact_us = 2131558428;
        public static int activity_wellevex_login = 2131558429;
        public static int activity_wellevex_register = 2131558430;
        public static int activity_wellevex_reset_password = 2131558431;
        public static int dialog_wellevex_loading = 2131558514;
        public static int layout_wellevex_age_selector = 2131558544;
        public static int top_bar_wellevex = 2131558691;

        private layout() {}
    }

    public static final class string {
        public static int wellevex_account_not_exist = 2131886398;
        public static int wellevex_account_or_password_error = 2131886399;
        public static int wellevex_age_tips = 2131886400;
        public static int wellevex_age_title = 2131886401;
        public static int wellevex_already_registered = 2131886402;
        public static int wellevex_back_to_login = 2131886403;
        public static int wellevex_back_to_register = 2131886404;
        public static int wellevex_btn_confirm = 2131886405;
        public static int wellevex_btn_go_login = 2131886406;
        public static int wellevex_btn_next = 2131886407;
        public static int wellevex_cant_register_tips = 2131886408;
        public static int wellevex_complete_title = 2131886409;
        public static int wellevex_contact_content_hint = 2131886410;
        public static int wellevex_contact_title = 2131886411;
        public static int wellevex_continue = 2131886412;
        public static int wellevex_enter_email_hint = 2131886413;
        public static int wellevex_enter_new_password_hint = 2131886414;
        public static int wellevex_enter_password_hint = 2131886415;
        public static int wellevex_enter_verify_code_hint = 2131886416;
        public static int wellevex_eula = 2131886417;
        public static int wellevex_eula_and_privacy_content = 2131886418;
        public static int wellevex_find_password = 2131886419;
        public static int wellevex_forgot_password = 2131886420;
        public static int wellevex_go_sign_up = 2131886421;
        public static int wellevex_have_account = 2131886704;
        public static int wellevex_input_error_account_empty = 2131886422;
        public static int wellevex_input_error_email_illegal = 2131886423;
        public static int wellevex_input_error_password_empty = 2131886424;
        public static int wellevex_input_error_password_illegal_char_less = 2131886425;
        public static int wellevex_input_error_password_illegal_char_more = 2131886426;
        public static int wellevex_input_error_password_illegal_too_simple = 2131886708;
        public static int wellevex_log_in = 2131886705;
        public static int wellevex_login = 2131886427;
        public static int wellevex_login_cancel = 2131886428;
        public static int wellevex_need_accept_privacy = 2131886429;
        public static int wellevex_net_error = 2131886430;
        public static int wellevex_new_player = 2131886706;
        public static int wellevex_privacy = 2131886433;
        public static int wellevex_re_enter_new_password_hint = 2131886434;
        public static int wellevex_reset_fail_can_not_use_old_password = 2131886435;
        public static int wellevex_reset_re_password_fail = 2131886436;
        public static int wellevex_reset_state1 = 2131886437;
        public static int wellevex_reset_state2 = 2131886438;
        public static int wellevex_reset_state3 = 2131886439;
        public static int wellevex_reset_tips1 = 2131886440;
        public static int wellevex_reset_tips2 = 2131886441;
        public static int wellevex_reset_tips3 = 2131886442;
        public static int wellevex_reset_tips4 = 2131886443;
        public static int wellevex_send_email = 2131886444;
        public static int wellevex_send_email_content_less_10 = 2131886445;
        public static int wellevex_send_email_content_overflow = 2131886446;
        public static int wellevex_send_success_tips = 2131886447;
        public static int wellevex_sign_up = 2131886707;
        public static int wellevex_sign_up_title = 2131886448;
        public static int wellevex_tap_age_row_tips = 2131886449;
        public static int wellevex_the_email_had_registered_tips = 2131886450;
        public static int wellevex_timeout = 2131886451;
        public static int wellevex_verify_code_fail = 2131886452;
        public static int wellevex_welcome_back = 2131886453;

        private string() {}
    }

    public static final class style {
        public static int ContinueButtonStyle = 2131951784;
        public static int InputEditStyle = 2131951822;
        public static int WellevexActivityTheme = 2131951825;
        public static int WellevexActivityTheme_TranslucentStatusBar = 2131951826;
        public static int WellevexAgeGateDialog = 2131951827;
        public static int WellevexBottomInAndOutStyle = 2131951828;
        public static int WellevexLoadingDialog = 2131951829;

        private style() {}
    }

    public static final class styleable {
        public static int WellevexSelector_img = 0;
        public static int WellevexSelector_indicator = 1;
        public static int WellevexSelector_tag = 2;
        public static int WellevexSelector_text = 3;
        public static int WellevexSelector_text_color = 4;
        public static int WellevexSelector_text_size = 5;
        public static int[] WellevexSelector = new int[] { 2130968965, 2130968967, 2130969266, 2130969271, 2130969296, 2130969297 };

        private styleable() {}
    }
}
