/*
 * Builds the JSON strings that are returned to the game for orders, goods, id lists, achievements
 * and recall tokens, and maps server order statuses to local ones. Each builder fills an org.json
 * JSONObject with success, msg and usually code and data, then returns its toString(); if
 * JSONObject throws, the error is printed and an empty string is returned instead. Server error
 * codes are translated into the game-facing code set by a small when table, and each builder has
 * its own version of that table. The error and recall-token helpers all go through
 * buildRecallResponse, where success depends only on whether a recallToken was given.
 */
package com.wellevex.nosdk.utils

import com.wellevex.nosdk.bean.AchievementProgress
import com.wellevex.nosdk.bean.GoodsInfo
import com.wellevex.nosdk.constants.LocalOrderStatusCode
import com.wellevex.nosdk.constants.ServerOrderStatus
import org.json.JSONArray
import org.json.JSONObject

/**
 * 返回值格式的工具类
 */
class ResponseFormatter {
    companion object {
        fun toLocalOrderStatus(serverOrderStatusCode: ServerOrderStatus): LocalOrderStatusCode {
            // The when has no else branch, so adding a constant to ServerOrderStatus breaks
            // compilation until it is mapped here.
            return when (serverOrderStatusCode) {
                ServerOrderStatus.ORDER_STATUS_INIT -> LocalOrderStatusCode.ORDER_STATUS_INIT
                ServerOrderStatus.ORDER_STATUS_VERIFY_FINISH -> LocalOrderStatusCode.ORDER_STATUS_VERIFY_FINISH
                ServerOrderStatus.ORDER_STATUS_VERIFY_ERROR -> LocalOrderStatusCode.ORDER_STATUS_VERIFY_ERROR
                ServerOrderStatus.ORDER_STATUS_REPAIR -> LocalOrderStatusCode.ORDER_STATUS_REPAIR
                ServerOrderStatus.ORDER_STATUS_SHIP_FINISH -> LocalOrderStatusCode.ORDER_STATUS_SHIP_FINISH
                ServerOrderStatus.ORDER_STATUS_SHIP_ERROR -> LocalOrderStatusCode.ORDER_STATUS_SHIP_ERROR
                ServerOrderStatus.ORDER_STATUS_COMPLETE -> LocalOrderStatusCode.ORDER_STATUS_COMPLETE
                ServerOrderStatus.ORDER_STATUS_CANCEL -> LocalOrderStatusCode.ORDER_STATUS_CANCEL
                ServerOrderStatus.ORDER_STATUS_ABNORMAL -> LocalOrderStatusCode.ORDER_STATUS_ABNORMAL
                ServerOrderStatus.ORDER_STATUS_REFUND -> LocalOrderStatusCode.ORDER_STATUS_REFUND
                ServerOrderStatus.ORDER_STATUS_REFUND_SHIP_FINISH -> LocalOrderStatusCode.ORDER_STATUS_REFUND_SHIP_FINISH
                ServerOrderStatus.ORDER_STATUS_DISCARD -> LocalOrderStatusCode.ORDER_STATUS_DISCARD
            }
        }

        fun buildErrorResponse(code: Int, msg: String): String {
            // The empty gameData makes the output contain "gameData":"", and the null recallToken
            // gives success false with a translated code.
            return buildRecallResponse("", null, null, code, msg)
        }

        fun buildNullDataErrorResponse(code: Int, msg: String): String {
            // The only difference from buildErrorResponse is that the null gameData leaves the
            // gameData key out of the output.
            return buildRecallResponse(null, null, null, code, msg)
        }

        fun buildListResponse(data: JSONObject?, msg: String): String {
            var jsonObject = JSONObject()
            // A null data gives "list" as the text "[]", not a JSON array, so callers see
            // different types in the two branches.
            if (data == null) {
                jsonObject.put("success", false)
                jsonObject.put("list", "[]")
                jsonObject.put("msg", msg)
            } else {
                jsonObject.put("success", true)
                // optJSONArray returns null when data has no "list" array, and org.json's put with
                // a null value removes the key, so "list" is then missing.
                jsonObject.put("list", data.optJSONArray("list"))
                jsonObject.put("msg", "Success")
            }
            return jsonObject.toString()
        }

        fun buildDataResponse(success: Boolean, msg: String, data: List<GoodsInfo>?): String {
            // Stays empty if building the JSON throws, so callers get "" rather than an exception.
            var response = ""
            try {
                val jsonObject = JSONObject()
                jsonObject.put("data", GoodsInfo.toJsonArray(data))
                jsonObject.put("success", success)
                jsonObject.put("msg", msg)
                response = jsonObject.toString()
            } catch (e: Exception) {
                e.printStackTrace()
            }

            return response
        }

        fun buildCodeResponse(code: Int, msg: String?): String {
            var response = ""
            try {
                val jsonObject = JSONObject()
                jsonObject.put("data", "")
                jsonObject.put("success", false)
                // A null msg is dropped by org.json, so the msg key is then missing from the
                // output.
                jsonObject.put("msg", msg)

                // Unlike the other tables, 10001 is passed through and 10000 is not special; for
                // example 10006 becomes 10011 and 12345 becomes 10000.
                val resultCode: Int = when (code) {
                    10011 -> 10005
                    10001 -> 10001
                    10006 -> 10011
                    40000 -> 10033
                    else -> 10000
                }

                jsonObject.put("code", resultCode)
                response = jsonObject.toString()
            } catch (e: Exception) {
                e.printStackTrace()
            }

            return response
        }

        fun buildArrayResponse(data: JSONArray?): String {
            var response = ""
            try {
                val jsonObject = JSONObject()
                // A null array makes org.json drop the data key, while success stays true and code
                // stays 20000.
                jsonObject.put("data", data)
                jsonObject.put("success", true)
                jsonObject.put("msg", "success")
                jsonObject.put("code", 20000)
                response = jsonObject.toString()
            } catch (e: Exception) {
                e.printStackTrace()
            }

            return response
        }

        fun buildIdsResponse(success: Boolean, idList: List<String>? = null, code: Int = 0, msg: String? = null): String {
            var response = ""
            try {
                val jsonObject = JSONObject()
                jsonObject.put("success", success)
                val jsonArray = JSONArray()
                // On success data is always an empty array and idList is ignored; the ids are only
                // sent in the failure branch.
                if (success) {
                    jsonObject.put("code", 20000)
                    jsonObject.put("msg", "success")
                    jsonObject.put("data", jsonArray)
                } else {
                    // Here 10000 becomes 10012, 10011 becomes 10005, 40000 becomes 10033 and all
                    // other codes become 10000; 10006 is not translated in this table.
                    val resultCode: Int = when (code) {
                        10000 -> 10012
                        10011 -> 10005
                        40000 -> 10033
                        else -> 10000
                    }
                    jsonObject.put("code", resultCode)
                    jsonObject.put("msg", msg ?: "")
                    idList?.forEach {
                        jsonArray.put(it)
                    }
                    jsonObject.put("data", jsonArray)
                }
                response = jsonObject.toString()
            } catch (e: Exception) {
                e.printStackTrace()
            }

            return response
        }

        fun buildAchievementResponse(achievementInfoList: List<AchievementProgress>?, code: Int = 0, msg: String? = null): String {
            var response = ""
            try {
                val jsonObject = JSONObject()
                jsonObject.put("success", achievementInfoList != null)
                if (achievementInfoList != null) {
                    jsonObject.put("code", 20000)
                    jsonObject.put("msg", "success")
                    // data is the array serialised to a string, so the game receives a JSON string
                    // inside the JSON rather than a nested array.
                    jsonObject.put("data", AchievementProgress.toJsonArray(achievementInfoList).toString())
                } else {
                    val resultCode: Int = when (code) {
                        10011 -> 10005
                        40000 -> 10033
                        else -> 10000
                    }
                    jsonObject.put("code", resultCode)
                    jsonObject.put("msg", msg ?: "")
                    // The failure data is the text "[]", which matches the string form used on
                    // success.
                    jsonObject.put("data", "[]")
                }
                response = jsonObject.toString()
            } catch (e: Exception) {
                e.printStackTrace()
            }

            return response
        }

        /**
         * The defaults let the token helpers pass only three arguments; with code left at 0, a
         * failure reports 10000.
         */
        private fun buildRecallResponse(gameData: String? = null, recallToken: String? = null, aid: String? = null, code: Int = 0, msg: String? = null): String {
            var response = ""
            try {
                val jsonObject = JSONObject()
                // success is true exactly when recallToken is non-null; an empty token still
                // counts as success.
                jsonObject.put("success", recallToken != null)
                if (recallToken != null) {
                    jsonObject.put("code", 20000)
                    jsonObject.put("msg", "success")
                    jsonObject.put("recallToken", recallToken)
                    jsonObject.put("aid", aid)
                } else {
                    // For example, a server code of 10006 reaches the game as 10011, and 10000
                    // reaches it as 10012.
                    val resultCode: Int = when (code) {
                        10000 -> 10012
                        10011 -> 10005
                        10006 -> 10011
                        40000 -> 10033
                        else -> 10000
                    }
                    jsonObject.put("code", resultCode)
                    jsonObject.put("msg", msg)
                    jsonObject.put("recallToken", "")
                    jsonObject.put("aid", "")
                }
                // gameData is added in both branches whenever it is non-null, so an error response
                // can still carry it.
                if (gameData != null) {
                    jsonObject.put("gameData", gameData)
                }
                response = jsonObject.toString()
            } catch (e: Exception) {
                e.printStackTrace()
            }
            return response
        }

        fun buildRecallTokenResponse(recallToken: String, aid: String): String {
            // The null gameData means no gameData key; the non-null token makes success true with
            // code 20000.
            return buildRecallResponse(null, recallToken, aid)
        }

        fun buildRecallTokenResponseWithData(recallToken: String, aid: String, gameData: String): String {
            return buildRecallResponse(gameData, recallToken, aid)
        }
    }
}
