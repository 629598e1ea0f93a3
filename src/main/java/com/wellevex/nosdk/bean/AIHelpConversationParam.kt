/*
 * Holds conversation settings; the strings default to empty and both bot flags to false.
 */
package com.wellevex.nosdk.bean

class AIHelpConversationParam {
    var storyNode: String? = ""
    var welcomeText: String? = ""
    var isBotSupport = false
    var showConversationInBotPage = false
}
