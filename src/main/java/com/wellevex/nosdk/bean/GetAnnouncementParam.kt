/*
 * Request parameters for fetching announcements: a type, default 1, and a language.
 */
package com.wellevex.nosdk.bean

class GetAnnouncementParam {

    var type: Int = 1
    var lang = ""

}
