/*
 * Models one game achievement as a mutable bean and turns achievements into org.json objects in
 * two ways. The companion's formatToJson reads a Play Games Achievement directly into a compact
 * object with progress and an unlock flag. toJson instead dumps this bean's own fields, whatever a
 * caller has set on them.
 */
package com.wellevex.nosdk.bean

import android.graphics.drawable.Drawable
import android.net.Uri

import com.google.android.gms.games.achievement.Achievement

import kotlin.jvm.JvmStatic

import org.json.JSONObject

class GoogleAchievement {
    var achievementId: String = ""
    var appId: String = ""
    /**
     * New beans start as a standard achievement in the revealed state until a caller overwrites
     * these fields.
     */
    var type : Int = TYPE_STANDARD
    var name: String = ""
    var description: String = ""
    var unlockedImageUri: Uri? = null
    var revealedImageUri: Uri? = null
    var showImageDrawable: Drawable? = null
    var totalSteps: Int = 0
    var formattedTotalSteps: String = ""
    var state: Int = STATE_REVEALED
    var currentSteps: Int = 0
    var formattedCurrentSteps: String = ""
    var lastUpdatedTimestamp: Long = 0L

    companion object {
        // Achievement types.
        /**
         * A standard achievement without progress
         */
        const val TYPE_STANDARD : Int = 0

        /**
         * An achievement with its own progress
         */
        const val TYPE_INCREMENTAL : Int = 1


        // Achievement states.

        /**
         * The achievement has been unlocked.
         */
        const val STATE_UNLOCKED : Int = 0

        /**
         * The achievement is revealed.
         */
        const val STATE_REVEALED : Int = 1

        /**
         * The achievement is locked and hidden.
         */
        const val STATE_HIDDEN : Int = 2

        @JvmStatic
        fun formatToJson(achievement : Achievement) : JSONObject? {
            var jsonAchievement: JSONObject?
            try {
                jsonAchievement = JSONObject()
                jsonAchievement.put("achievementId", achievement.achievementId)
                jsonAchievement.put("type", achievement.type)
                // Only incremental achievements carry real progress; a standard one yields
                // totalProgress -1 and currentProgress -1, so -1 marks progress as not applicable.
                if (achievement.type == Achievement.TYPE_INCREMENTAL) {
                    jsonAchievement.put("totalProgress", achievement.totalSteps)
                    jsonAchievement.put("currentProgress", achievement.currentSteps)
                } else {
                    jsonAchievement.put("totalProgress", -1)
                    jsonAchievement.put("currentProgress", -1)
                }
                // True only for the unlocked state; revealed and hidden achievements both give
                // false.
                val unlock = achievement.state == Achievement.STATE_UNLOCKED
                jsonAchievement.put("unlock", unlock)
                jsonAchievement.put("lastUpdatedTimestamp", achievement.lastUpdatedTimestamp)
            } catch (e: Exception) {
                e.printStackTrace()
                jsonAchievement = null
            }
            return jsonAchievement
        }
    }
    /**
     * Builds a fresh object on each call from the current field values; lastUpdatedTimestamp and
     * showImageDrawable are not written.
     */
    fun toJson(): JSONObject {
        val jsonObject = JSONObject()
        jsonObject.put("achievementId", achievementId)
        jsonObject.put("appId", appId)
        jsonObject.put("type", type)
        jsonObject.put("name", name)
        jsonObject.put("description", description)
        jsonObject.put("unloadedImageUri", unlockedImageUri)
        jsonObject.put("revealedImageUri", revealedImageUri)
        jsonObject.put("totalSteps", totalSteps)
        jsonObject.put("formattedTotalSteps", formattedTotalSteps)
        jsonObject.put("state", state)
        jsonObject.put("currentSteps", currentSteps)
        jsonObject.put("formattedCurrentSteps", formattedCurrentSteps)
        // The Uris are written as strings; a null Uri gives a null value, which JSONObject.put
        // treats as removing that key.
        jsonObject.put("unlockedImageUri", unlockedImageUri?.toString())
        jsonObject.put("revealedImageUri", revealedImageUri?.toString())
        return jsonObject
    }
}
