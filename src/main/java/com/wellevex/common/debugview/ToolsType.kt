/*
 * Names each checklist entry that ToolsView can fill, and each entry carries a lowercase string
 * key in type. ToolsView chooses a widget by the constant itself, and none of its code reads type.
 * The constants are grouped by the service they report on.
 */
package com.wellevex.common.debugview

enum class ToolsType(val type: String) {
    INIT("init"),
    INIT_CONFIG("init_config"),
    ENV("env"),
    ENV_URL("env_url"),
    NORMAL_CONFIG("normal_config"),
    LOGIN_INIT("login_init"),
    LOGIN_CONFIG("login_config"),
    GOOGLE_CONFIG("google_config"),

    FB_CONFIG("fb_config"),
    FB_LOGIN("fb_login"),
    FB_AUTO_LOG_APP_EVENT("fb_auto_log_app_event"),
    FB_COLLECT_AD_ID("fb_collect_ad_id"),

    AF_CONFIG("appsflyer_config"),
    AF_INIT("appsflyer_init"),
    AF_GET_UID("appsflyer_get_uid"),
    AF_SET_CUSTOM_ID("appsflyer_set_custom_id"),

    FIREBASE_CONFIG("firebase_config"),
    FIREBASE_GET_APP_INSTANCE_ID("firebase_get_app_instance_id"),
    FIREBASE_SET_USERID("firebase_set_user_id"),

    AI_HELP_CONFIG("ai_help_config"),
    AI_HELP_PUSH_INIT("ai_help_push_init"),

    PUSH_INIT("push_init"),
    PUSH_ACCOUNT_ID("push_account_id"),
    PUSH_TAGS("push_tags"),

    LINE_CONFIG("line_config"),
    SNAPCHAT_CONFIG("snapchat_config")
}
