/*
 * Builds the parameters for a sensitive-word fetch, reporting the locally stored version of each
 * word dictionary along with the game ID. It then posts them through HttpUtils with the given
 * callback. The lambda receives the Request, adds an HMAC-SHA256 header keyed with the game key
 * over the JSON form of the same parameter map, and logs the request details.
 */
package wordfilter

import android.content.Context
import app.wordfilter.WordFilterResponseCallback
import com.wellevex.common.utils.SecurityUtils
import com.wellevex.common.utils.SpUtils
import com.wellevex.network.HttpUtils
import com.wellevex.network.LogUtils
import com.wellevex.network.Request
import com.wellevex.wordfilter.network.WFRequestUrl
import org.json.JSONObject

internal object WordFilterRequest {
    fun fetchSensitiveWords(
        context: Context,
        gameId: Int,
        gameKey: String,
        callback: WordFilterResponseCallback
    ) {
        // This map is passed to post and also signed in the lambda, so every key added here is
        // covered by the signature.
        val params: LinkedHashMap<String, Any> = LinkedHashMap()
        params["gameID"] = gameId
        val black = SpUtils.getInt(context, "word_filter_black_word_version")
        val gray = SpUtils.getInt(context, "word_filter_gray_word_version")
        // Black and gray dictionaries are reported as dictionary IDs 2 and 3, each with its stored
        // version.
        params["dicts"] = arrayOf(
            mapOf("version" to black, "dict_id" to 2),
            mapOf("version" to gray, "dict_id" to 3)
        )
        params["white_version"] = SpUtils.getInt(context, "word_filter_white_word_version")
        // Unlike the other versions, this read passes 9 as an extra argument.
        params["replace_version"] = SpUtils.getInt(context, "word_filter_special_word_version", 9)
        HttpUtils.post(
            WFRequestUrl.getSensitivesUrl(), params, Request.defaultTimeout, callback, false
        ) { request: Request ->
            // Sign the JSON body with the game key before sending
            val paramsJson = JSONObject(params)
            request.addHeader("Nosdk-Sign", SecurityUtils.HMAC_SHA256(gameKey, paramsJson.toString()))
            LogUtils.d("preHandleRequest")
            LogUtils.d("url=${request.url}")
            LogUtils.d("header=${request.header}")
            LogUtils.d("params=$params")
        }
    }
}
