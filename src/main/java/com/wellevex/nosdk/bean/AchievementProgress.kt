/*
 * Holds one achievement's progress record and turns a list of them into a JSON array, one object
 * per item in list order.
 */
package com.wellevex.nosdk.bean

import org.json.JSONArray
import org.json.JSONObject

class AchievementProgress {
    var achievementId = ""
    var type = 0
    var totalProgress = 0
    var currentProgress = 0
    var unlockState = 1
    var lastUpdatedTimestamp = 0L

    companion object {
        fun toJsonArray(achievement: List<AchievementProgress>): JSONArray {
            val array = JSONArray()
            try {
                for (item in achievement) {
                    val jo = JSONObject()
                    jo.put("achievementId", item.achievementId)
                    jo.put("type", item.type)
                    // Only type 1 carries real progress numbers; any other type writes -1 for
                    // both, e.g. type 0 with 3 of 5 still gives -1 and -1.
                    if (item.type == 1) {
                        jo.put("totalProgress", item.totalProgress)
                        jo.put("currentProgress", item.currentProgress)
                    } else {
                        jo.put("totalProgress", -1)
                        jo.put("currentProgress", -1)
                    }
                    // Inverted: unlock is true only when unlockState is 0, so the default of 1
                    // gives false.
                    jo.put("unlock", item.unlockState == 0)
                    jo.put("lastUpdatedTimestamp", item.lastUpdatedTimestamp)
                    array.put(jo)
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
            return array
        }
    }
}
