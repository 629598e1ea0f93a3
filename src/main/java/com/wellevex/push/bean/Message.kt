/*
 * Holds a push payload, made of game data, a remote or local type and the app state at receipt,
 * and converts it to and from JSON. format and toJson use the same three KEY_ constants, so a
 * Message written by toJson reads back with equal fields.
 */
package com.wellevex.push.bean

import org.json.JSONObject
import kotlin.jvm.JvmStatic

/**
 * 推送参数
 */
class Message {

    /**
     * 游戏数据
     */
    var gameData: String = ""

    /**
     * 推送类型
     * 0 远程推送
     * 1 本地推送
     */
    var type: Int = TYPE_REMOTE

    /**
     * 接收推送时的应用状态
     */
    var receiveType: Int = 0

    companion object {

        /**
         * 远程推送
         */
        const val TYPE_REMOTE = 0

        /**
         * 本地推送
         */
        const val TYPE_LOCAL = 1

        /**
         * @see {receiveType}
         */
        const val KEY_RECEIVE_TYPE = "push_receive_type"

        /**
         * @see {type}
         */
        const val KEY_TYPE: String = "type"

        /**
         * @see {gameData}
         */
        const val KEY_GAME_DATA: String = "gameData"

        /**
         * 应用前台
         */
        const val TYPE_STATE_INAPP: Int = 0

        /**
         * 应用在后台
         */
        const val TYPE_STATE_LAUNCH: Int = 1

        /**
         * 将json转为Message
         */
        @JvmStatic
        fun format(jsonStr: String?): Message? {
            // Null, empty or whitespace-only input returns null without any attempt to parse.
            if (jsonStr.isNullOrBlank()) {
                return null
            }
            // Malformed JSON makes the JSONObject constructor throw, and the catch turns that into
            // null. Absent keys fall back to defaults instead, so {"type":1} gives gameData "",
            // type TYPE_LOCAL and receiveType TYPE_STATE_INAPP.
            return try {
                val json = JSONObject(jsonStr)
                val message = Message()
                message.apply {
                    gameData = json.optString(KEY_GAME_DATA, "")
                    type = json.optInt(KEY_TYPE, TYPE_REMOTE)
                    receiveType = json.optInt(KEY_RECEIVE_TYPE, TYPE_STATE_INAPP)
                }
                message
            } catch (e: Exception) {
                e.printStackTrace()
                null
            }
        }
    }

    /**
     * 将Message转为json
     */
    fun toJson(): String {
        val json = JSONObject()
        try {
            json.put(KEY_GAME_DATA, gameData)
            json.put(KEY_TYPE, type)
            json.put(KEY_RECEIVE_TYPE, receiveType)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return json.toString()
    }

    override fun toString(): String {
        // receiveType is left out of this text form, unlike in toJson.
        return "Message(gameData='${gameData}', type=$type)"
    }
}
