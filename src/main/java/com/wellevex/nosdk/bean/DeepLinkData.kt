/*
 * Carries deeplink fields. parse reads them from a JSON string, and toJson writes them back under
 * the same six key constants, so parsing toJson's output gives the same field values. isBlank
 * treats the data as absent whenever linkID is blank.
 */
package com.wellevex.nosdk.bean

import org.json.JSONObject

class DeepLinkData {
    var extInfo = ""
    var isFirstInstallData = false
    var timeStamp = 0L
    var linkID = ""
    var actionID = ""
    var shareImage = ""

    fun isBlank(): Boolean {
        return linkID.isBlank()
    }

    companion object {
        const val EXT_INFO = "extInfo"
        const val FIRST_INSTALL = "firstInstall"
        const val TIME_STAMP = "timeStamp"
        const val LINK_ID = "linkID"
        const val ACTION_ID = "actionID"
        const val SHARE_IMAGE = "shareImage"

        /**
         * Null or blank input returns all defaults. With malformed JSON the JSONObject constructor
         * throws before any field is set, so it also returns defaults. A missing key gives "",
         * false or 0 through the opt getters. For example, {"linkID":"a1","timeStamp":5} gives
         * linkID a1, timeStamp 5 and isBlank false.
         */
        fun parse(jsonStr: String?): DeepLinkData {
            val deepLinkData = DeepLinkData()
            if (!jsonStr.isNullOrBlank()) {
                try {
                    deepLinkData.apply {
                        val json = JSONObject(jsonStr)
                        extInfo = json.optString(EXT_INFO)
                        isFirstInstallData = json.optBoolean(FIRST_INSTALL)
                        timeStamp = json.optLong(TIME_STAMP)
                        linkID = json.optString(LINK_ID)
                        actionID = json.optString(ACTION_ID)
                        shareImage = json.optString(SHARE_IMAGE)
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }

            return deepLinkData
        }
    }

    /**
     * Returns an empty string instead of throwing if building the JSON fails.
     */
    fun toJson(): String{
        return try {
            val json = JSONObject()
            json.put(EXT_INFO, extInfo)
            json.put(FIRST_INSTALL, isFirstInstallData)
            json.put(TIME_STAMP, timeStamp)
            json.put(LINK_ID, linkID)
            json.put(ACTION_ID, actionID)
            json.put(SHARE_IMAGE, shareImage)
            json.toString()
        }catch (e: Exception){
            e.printStackTrace()
            ""
        }
    }

    override fun toString(): String {
        return "DeepLinkData(extInfo='$extInfo', isFirstInstallData=$isFirstInstallData, timeStamp=$timeStamp, linkID='$linkID', actionID='$actionID', shareImage='$shareImage')"
    }

}
