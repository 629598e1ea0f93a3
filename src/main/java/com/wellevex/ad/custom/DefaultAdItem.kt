/*
 * Holds an ad unit's list of materials and its jump URL, and converts between a list of these
 * units and a JSON object keyed by unit id. parseObjects walks the keys and hands each entry to
 * parseObject, which keeps the entry only if its materials parse to a non-empty list and
 * jumpUrl.google is non-blank. toJson writes the same shape back, with the unit id as the key.
 * Equality and hashing use unitId alone.
 */
package com.wellevex.ad.custom

import com.wellevex.ad.utils.LogUtils
import org.json.JSONArray
import org.json.JSONObject
import kotlin.random.Random

class DefaultAdItem(val materials: List<MaterialItem>) {

    var unitId = ""
    var level = 0
    var jumpUrl = ""    //跳转地址

    val isValid: Boolean
        get() = (!jumpUrl.isBlank()) && materials.isNotEmpty()

    /**
     * Picks a material uniformly at random; nextInt's upper bound is exclusive, so the index is in
     * range, and the list must not be empty because nextInt(0, 0) throws.
     */
    val randomMaterialItem: MaterialItem
        get() {
            if (materials.size == 1) return materials[0]
            val index = Random.nextInt(0, materials.size)
            val item = materials[index]
            LogUtils.d("DefaultAd getRandomMaterialItem, index = $index, $item")
            return item
        }

    override fun toString(): String {
        return "DefaultAdItem(materials=$materials, unitId='$unitId', level=$level, jumpUrl='$jumpUrl')"
    }

    /**
     * Items with the same unitId count as equal even when their materials or URLs differ, which
     * matches hashCode.
     */
    override fun equals(other: Any?): Boolean {
        return other is DefaultAdItem && other.unitId == unitId
    }

    override fun hashCode(): Int {
        return unitId.hashCode()
    }

    companion object {

        private const val TAG = "DefaultAd"

        @JvmStatic
        fun parseObject(
            unitId: String,
            jsonObject: JSONObject?,
            isLocal: Boolean
        ): DefaultAdItem? {
            if (jsonObject == null) return null
            try {
                // getJSONArray, getJSONObject and getString throw when a key is missing or has the
                // wrong type; the catch below turns that into a null result.
                val materialsArray = jsonObject.getJSONArray("materials")
                val materials =
                    MaterialItem.parseObjects(materialsArray, isLocal)
                if (materials.isNullOrEmpty()) {
                    LogUtils.d("DefaultAd parse DefaultAdItem fail, the materials is null.")
                    return null
                }
                val item = DefaultAdItem(materials)
                item.unitId = unitId
                // optInt yields 0 when "level" is absent.
                item.level = jsonObject.optInt("level")
                val jumpUrlObj = jsonObject.getJSONObject("jumpUrl")
                item.jumpUrl = jumpUrlObj.getString("google")
                if (item.jumpUrl.isBlank()) {
                    LogUtils.d("DefaultAd arse DefaultAdItem fail, the jumpUrl is illegal.")
                    return null
                }
                return item
            } catch (e: Exception) {
                LogUtils.d("DefaultAd parse DefaultAdItem exception: " + e.message)
            }
            return null
        }

        @JvmStatic
        fun parseObjects(
            jsonObject: JSONObject?,
            isLocal: Boolean
        ): List<DefaultAdItem>? {
            if (jsonObject == null) return null
            try {
                val list = mutableListOf<DefaultAdItem>()
                // Every key becomes a unitId. Entries that fail validation are skipped, but a
                // value that is not a JSON object makes getJSONObject throw, and then the whole
                // method returns null.
                val keys = jsonObject.keys()
                while (keys.hasNext()) {
                    val key = keys.next()
                    val item = parseObject(key, jsonObject.getJSONObject(key), isLocal)
                    item?.let { list.add(it) }
                }
                return list
            } catch (e: Exception) {
                LogUtils.d("DefaultAd parse DefaultAdItem list exception: " + e.message)
            }
            return null
        }

        @JvmStatic
        fun parseObjects(jsonStr: String, isLocal: Boolean): List<DefaultAdItem>? {
            try {
                val jsonObj = JSONObject(jsonStr)
                return parseObjects(jsonObj, isLocal)
            } catch (e: Exception) {
                LogUtils.d("DefaultAd parse DefaultAdItem list exception: " + e.message)
            }
            return null
        }

        @JvmStatic
        fun toJson(defaultAds: List<DefaultAdItem>): String {
            // An empty string is returned if building the JSON fails.
            var json = ""
            try {
                val rootJson = JSONObject()
                defaultAds.forEach {
                    val json1 = JSONObject()
                    json1.put("level", it.level)
                    val json2 = JSONObject()
                    json2.put("google", it.jumpUrl)
                    json1.put("jumpUrl", json2)
                    val jsonArray = JSONArray()
                    it.materials.forEach { m ->
                        val json3 = JSONObject()
                        json3.put("materialPath", m.materialPath)
                        json3.put("materialId", m.materialId)
                        json3.put("closeDelay", m.closeDelay)
                        jsonArray.put(json3)
                    }
                    json1.put("materials", jsonArray)
                    // The unit id is stored only as the key, which is where parseObjects reads it
                    // back; items with the same unitId overwrite each other here.
                    rootJson.put(it.unitId, json1)
                }
                json = rootJson.toString()
            } catch (e: Exception) { }
            return json
        }
    }
}
