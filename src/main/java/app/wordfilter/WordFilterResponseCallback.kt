/*
 * Handles the sensitive-word HTTP response. It parses the body, then passes the black2, black3 and
 * white1 lists found under dicts to OmniWordFilterManager with type codes 2, 3 and -1. When the
 * replace block's version differs from the stored one, it saves that block's characters and swap
 * rules through SpUtils and then notifies the manager's listener. Any exception raised on this
 * path is caught and printed, which stops the remaining steps.
 */
package app.wordfilter

import android.content.Context
import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.JSONObject
import com.wellevex.common.utils.LogUtils
import com.wellevex.common.utils.SpUtils
import com.wellevex.network.HttpUtils
import com.wellevex.wordfilter.OmniWordFilterManager
import com.wellevex.wordfilter.bean.ResponseBean
import com.wellevex.wordfilter.bean.SpecialCharResponseBean
import com.wellevex.wordfilter.bean.WordsResponseBean
import stringutil.StringJoinUtils

class WordFilterResponseCallback(private val context: Context?) : HttpUtils.Callback {

    override fun onSuccess(result: String?) {
        try {
            // A null or empty body returns before parsing, so nothing is changed.
            if (result.isNullOrEmpty()) return
            val responseBody = JSON.parseObject(result, SensitiveWordsResponseType())
            // Only code 0 with a non-null bean is processed; any other response just logs its
            // desc.
            if (responseBody.code == 0 && responseBody.bean != null) {
                val dataJson = responseBody.bean.getJSONObject("dicts")
                // If dicts is absent, the three word lists are skipped but the replace block below
                // is still handled.
                dataJson?.let {
                    OmniWordFilterManager.handleServerWordsResponse(
                        context!!, 2, it.getObject<WordsResponseBean>(
                            "black2",
                            WordsResponseBean::class.java
                        )
                    )
                    OmniWordFilterManager.handleServerWordsResponse(
                        context!!, 3, it.getObject<WordsResponseBean>(
                            "black3",
                            WordsResponseBean::class.java
                        )
                    )
                    OmniWordFilterManager.handleServerWordsResponse(
                        context!!, -1, it.getObject<WordsResponseBean>(
                            "white1",
                            WordsResponseBean::class.java
                        )
                    )
                }
                val specialCharBean = responseBody.bean.getObject<SpecialCharResponseBean>(
                    "replace",
                    SpecialCharResponseBean::class.java
                )
                if (specialCharBean != null) {
                    LogUtils.d("Handle special char: $specialCharBean")
                    // With nothing stored yet, the read yields 9, so a payload whose version is
                    // also 9 leaves everything as it is; a version of 10 rewrites all three keys.
                    val specialVersion = SpUtils.getInt(context, "word_filter_special_word_version", 9)
                    if (specialVersion != specialCharBean.version) {
                        LogUtils.d("SpecialOldVersion = $specialVersion, updateVersion = ${specialCharBean.version}")
                        SpUtils.putString(
                            context,
                            "word_filter_special_word",
                            specialCharBean.specialChar
                        )
                        val targetRole = specialCharBean.specialCharRole?.innerMap
                        val targetRoleStr = StringJoinUtils.join(targetRole)
                        SpUtils.putString(
                            context,
                            "word_filter_special_word_swap_role",
                            targetRoleStr
                        )
                        // The version is written after both strings, so an exception before this
                        // point keeps the old version and lets the next response retry the update.
                        SpUtils.putInt(
                            context,
                            "word_filter_special_word_version",
                            specialCharBean.version
                        )
                        // The listener is called only after all three values are stored, with
                        // codes 4 and 5 carrying the characters and the joined rule string.
                        OmniWordFilterManager.listener?.onDataChanged(
                            4,
                            2,
                            specialCharBean.specialChar
                        )
                        OmniWordFilterManager.listener?.onDataChanged(
                            5,
                            2,
                            targetRoleStr
                        )
                    }
                }
            } else {
                LogUtils.e("request sensitives fail, msg: ${responseBody.desc}")
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun onFailure(code: Int, msg: String?) {
    }

}
