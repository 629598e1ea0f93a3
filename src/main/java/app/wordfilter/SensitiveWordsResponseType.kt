package app.wordfilter

import com.alibaba.fastjson.JSONObject
import com.alibaba.fastjson.TypeReference
import com.wellevex.wordfilter.bean.ResponseBean

/**
 * The type the word filter's response parses into: the envelope with a JSON payload.
 */
class SensitiveWordsResponseType : TypeReference<ResponseBean<JSONObject>>()
