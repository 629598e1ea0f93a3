/*
 * Lists the debug log categories, each with the name used as its page key.
 */
package com.wellevex.common.debugview

enum class LogType(val type: String) {
    NORMAL_LOG("normal_log"),
    NET_LOG("net_log"),
    BI_LOG("bi_log"),
    CONFIG_LOG("config_log"),
    CHECK_TOOL("check_tool"),
}
