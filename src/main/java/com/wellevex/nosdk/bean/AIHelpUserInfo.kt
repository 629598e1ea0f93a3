/*
 * Holds user fields; the strings default to empty, while tags and customData start as null.
 */
package com.wellevex.nosdk.bean

import java.util.ArrayList

class AIHelpUserInfo {
    var userId: String? = ""
    var userName: String? = ""
    var serverId: String? = ""
    var tags: ArrayList<String>? = null
    var customData: Map<String, Any?>? = null
}
