/*
 * Parses cached ad material from JSON into items that each hold a path, a close delay and a
 * material id. parseObjects passes each array element to parseObject, which reads the three
 * required keys and keeps an item only if isValid accepts it; isValid also clamps the delay.
 */
package com.wellevex.ad.custom

import com.wellevex.common.utils.LogUtils
import org.json.JSONArray
import org.json.JSONObject

/**
 *描述：缓存的自己的素材
 **/
class MaterialItem {
    companion object {
        private const val TAG = "DefaultAd"

        /**
         * 解析json工具
         */
        @JvmStatic
        fun parseObjects(jsonArray: JSONArray?, isLocalRes: Boolean): List<MaterialItem>? {
            // Null and empty arrays both give null, while an array whose items all fail validation
            // gives an empty list.
            if (jsonArray == null || jsonArray.length() == 0) {
                return null
            }
            try {
                val list = mutableListOf<MaterialItem>()
                val size: Int = jsonArray.length()
                for (i in 0 until size) {
                    // Invalid entries are skipped, but any exception, such as an element that is
                    // not an object, discards the whole list.
                    parseObject(jsonArray.getJSONObject(i), isLocalRes)?.let {
                        list.add(it)
                    }
                }
                return list
            } catch (e: Exception) {
                LogUtils.d("$TAG parse MaterialItem list exception: ${e.message}")
            }
            return null
        }

        @JvmStatic
        fun parseObject(jsonObject: JSONObject?, isLocalRes: Boolean): MaterialItem? {
            jsonObject ?: return null
            try {
                return MaterialItem().apply {
                    // getString and getInt throw when a key is missing, so an absent field yields
                    // null.
                    this.materialPath = jsonObject.getString("materialPath")
                    this.closeDelay = jsonObject.getInt("closeDelay")
                    this.materialId = jsonObject.getString("materialId")
                    this.isLocalRes = isLocalRes
                    if (!isValid()) {
                        LogUtils.d("$TAG parse MaterialItem, the item is not valid.")
                        // This return exits parseObject itself, not just the apply block.
                        return null
                    }
                }
            } catch (e: Exception) {
                LogUtils.d("$TAG parse MaterialItem exception: ${e.message}")
            }
            return null
        }
    }

    //网络或者本地路径
    var materialPath = ""
    var closeDelay = 10
    var materialId = ""
    var isLocalRes = true
    fun isValid(): Boolean {
        // An out-of-range delay becomes 15 rather than the nearest bound, so 0 and 20 both turn
        // into 15 while 7 stays 7.
        if (closeDelay <= 0 || closeDelay > 15) {
            closeDelay = 15
        }
        return materialPath.isNotBlank() && materialId.isNotBlank()
    }

    override fun toString(): String {
        return "MaterialItem(materialPath='$materialPath', closeDelay=$closeDelay, materialId='$materialId', isLocalRes=$isLocalRes)"
    }
}
