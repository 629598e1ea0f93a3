/*
 * Converts AppLovin MAX callback objects (ads, errors, rewards, waterfalls) into the SDK's own
 * AdData, AdValueData, WellevexAdError and WellevexRewardItem beans. Both public getAdData
 * overloads funnel into the private three-argument getAdData, and the MaxError overload of
 * getWellevexAdError unpacks the error into the code/message/waterfall overload. Revenue in
 * dollars is turned into micros by multiplying by one million, and waterfall details are
 * serialized to JSON strings. Two private name tables rename a few networks so that the loaded
 * ad's network can be matched against entries in its waterfall.
 */
package com.wellevex.ad.platform.max.utils

import com.applovin.mediation.MaxAd
import com.applovin.mediation.MaxAdWaterfallInfo
import com.applovin.mediation.MaxError
import com.applovin.mediation.MaxNetworkResponseInfo
import com.applovin.mediation.MaxReward
import com.wellevex.ad.bean.AdData
import com.wellevex.ad.bean.AdValueData
import com.wellevex.ad.bean.WellevexAdError
import com.wellevex.ad.bean.WellevexRewardItem
import com.wellevex.ad.utils.AdSessionIDManager
import com.wellevex.ad.utils.LogUtils
import org.json.JSONArray
import org.json.JSONObject

internal object BeanUtils {

    /**
     * Renames a few mediated network names. Unknown names pass through unchanged, and a log line
     * is written only when the name actually changed.
     */
    private fun transMediatedNetworkName(mediatedNetworkName: String): String {
        val rsp = when(mediatedNetworkName) {
            "Vungle" -> "Liftoff Monetize"
            "APPLOVIN_EXCHANGE" -> "AppLovin"

            "AdMob" -> "Google AdMob"
            "Fyber" -> "DT Exchange"

            else -> mediatedNetworkName
        }
        if(rsp != mediatedNetworkName) LogUtils.d("transMediatedNetworkName, $mediatedNetworkName => $rsp")
        return rsp
    }

    /**
     * Does the same for the ad's own network name, but the input may be null; null falls to the
     * else branch and comes back as null. getAdData compares this result against the translated
     * waterfall entry names.
     */
    private fun transMediationAdapterClassName(className: String?): String? {
        val rsp = when(className) {
            "APPLOVIN_EXCHANGE" -> "AppLovin"

            else -> className
        }
        if(rsp != className) LogUtils.d("transMediationAdapterClassName, $className => $rsp")
        return rsp
    }

    @JvmStatic
    fun getWellevexAdError(code: Int, msg: String, waterfallInfo: MaxAdWaterfallInfo?): WellevexAdError {
        val adError = WellevexAdError().apply {
            this.code = code
            message = msg
        }

        // With a non-empty waterfall, currentResponseInfo becomes a JSON array holding one object
        // per network response. A missing error gives errorCode -1 and an empty desc, and a
        // missing network gives an empty adSource.
        waterfallInfo?.networkResponses?.takeIf { it.isNotEmpty() }?.let {
            val array = JSONArray()
            // If building an entry throws, the entries added before it are still written out.
            try {
                for (info in it) {
                    val obj = JSONObject()
                    obj.put("errorCode", info.error?.code ?: -1)
                    obj.put("desc", info.error?.message ?: "")
                    obj.put("adSource", info.mediatedNetwork?.name ?: "")
                    array.put(obj)
                }
            } catch (ex: Exception) {
                ex.printStackTrace()
            }
            adError.currentResponseInfo = array.toString()
            return adError
        }

        // When the waterfall is null or has no responses, the plain message is used as
        // currentResponseInfo.
        adError.currentResponseInfo = adError.message
        return adError
    }

    @JvmStatic
    private fun getAdData(unitId: String, realPlacementId: String, maxAd: MaxAd?): AdData {
        val adData = AdData(unitId).apply {
            this.realPlacementId = realPlacementId
            mediationAdapterClassName = transMediationAdapterClassName(maxAd?.networkName)
        }
        // With no ad, only unitId, realPlacementId and a null adapter name are set, and every
        // field below keeps its default.
        if(maxAd == null) return adData

        val adDspId = maxAd.creativeId
        val aduWaterfall = maxAd.waterfall
        adData.responseId = adDspId ?: ""
        // Revenue is in dollars, so 0.0025 becomes 2500 micros; toLong truncates toward zero.
        adData.valueMicros = (maxAd.revenue * 1000000L).toLong()
        adData.dspInfo = try {
            JSONObject().apply {
                put("id", maxAd.dspId ?: "")
                put("name", maxAd.dspName ?: "")
            }.toString()
        } catch (ex: Exception) {
            ex.printStackTrace()
            ""
        }

        // adsessionid, dsp name/id, creativeId, name, testname,
        // current adapterClassName, adapterVersion, sdkVersion, latency, credentials
        try {
            val obj = JSONObject()
            AdSessionIDManager.getAdSessionID(realPlacementId)?.let {
                obj.put("adsessionid", it.sessionID)
            }
            obj.put("dspId", maxAd.dspId ?: "")
            obj.put("dspName", maxAd.dspName ?: "")
            // Creative and waterfall details are written only when there is a creative id or a
            // waterfall. Otherwise the JSON holds just the session id and the dsp fields.
            if(!adDspId.isNullOrBlank() || aduWaterfall != null) {
                obj.put("CreativeId", adDspId ?: "")
                obj.put("Name", aduWaterfall?.name ?: "")
                obj.put("TestName", aduWaterfall?.testName ?: "")

                var currentResponse: MaxNetworkResponseInfo? = null
                val infoList = aduWaterfall?.networkResponses
                if(aduWaterfall != null && infoList != null) {
                    // Keeps a response only if it loaded and its translated network name equals
                    // the ad's translated network name; if several qualify, the last one wins. For
                    // example, an ad network of "APPLOVIN_EXCHANGE" and a response named
                    // "APPLOVIN_EXCHANGE" both become "AppLovin" and match.
                    for (networkResponse in infoList) {
                        val formatName = transMediatedNetworkName(networkResponse.mediatedNetwork.name)
                        if(formatName == adData.mediationAdapterClassName) {
                            if(networkResponse.adLoadState == MaxNetworkResponseInfo.AdLoadState.AD_LOADED) {
                                currentResponse = networkResponse
                            }
                        }
                    }
                }
                // Without a matching loaded response, the adapter fields are empty strings and the
                // latency is 0.
                obj.put("AdapterClassName", currentResponse?.mediatedNetwork?.adapterClassName ?: "")
                obj.put("AdapterVersion", currentResponse?.mediatedNetwork?.adapterVersion ?: "")
                obj.put("SdkVersion", currentResponse?.mediatedNetwork?.sdkVersion ?: "")
                obj.put("Latency", currentResponse?.latencyMillis ?: 0L)
                val credentials = currentResponse?.credentials
                // Credentials are copied key by key into a JSON object and stored as its string.
                // Null credentials or an empty key set give an empty string.
                if(credentials == null || credentials.keySet().isEmpty()) {
                    obj.put("Credentials", "")
                }else {
                    credentials.let { data ->
                        val crd = JSONObject()
                        for (key in data.keySet()) {
                            val value = data.get(key)
                            crd.put(key, value)
                        }
                        obj.put("Credentials", crd.toString())
                    }
                }
            }
            // If anything above throws, currentAdapterResponseInfo stays unset, while the fields
            // filled earlier keep their values.
            adData.currentAdapterResponseInfo = obj.toString()
        }catch (ex: Exception) {
            ex.printStackTrace()
        }

        return adData
    }

    @JvmStatic
    fun getAdValueData(ad: MaxAd, adType: String): AdValueData {
        return AdValueData("max").apply {
            currencyCode = "USD"
            // Uses the same micros conversion as getAdData, with the currency fixed to USD.
            valueMicros = (ad.revenue * 1000000).toLong()
            revenuePrecision = ad.revenuePrecision
            type = adType
            adUnitName = ad.adUnitId
            formatLabel = ad.format.label
            adSource = ad.networkName
        }
    }

    @JvmStatic
    fun getAdData(adUnitId: String, ad: MaxAd): AdData {
        // The ad's own unit id serves as the real placement id.
        return getAdData(adUnitId, ad.adUnitId, ad)
    }

    @JvmStatic
    fun getAdData(adUnitId: String, placementId: String): AdData {
        return getAdData(adUnitId, placementId, null)
    }

    @JvmStatic
    fun getRewardItem(reward: MaxReward): WellevexRewardItem {
        // A missing label becomes an empty string.
        return WellevexRewardItem(reward.label ?: "" , reward.amount)
    }

    @JvmStatic
    fun getWellevexAdError(error: MaxError): WellevexAdError {
        // A null message becomes an empty string, and the error's waterfall drives
        // currentResponseInfo.
        return getWellevexAdError(error.code, error.message ?: "", error.waterfall)
    }
}
