/*
 * Converts Google Mobile Ads types into the SDK's own forms: a WellevexAdSize into an AdSize, a
 * ResponseInfo into a JSON string summary, and a LoadAdError into a WellevexAdError carrying a
 * JSON list of per-adapter errors. All methods are stateless static helpers, callable from Java
 * through @JvmStatic, and the rewarded load listener uses the last two when an ad loads or fails.
 */
package com.wellevex.ad.platform.admob.utils

import android.content.Context
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.AdapterResponseInfo
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.ResponseInfo
import com.wellevex.ad.bean.WellevexAdError
import com.wellevex.ad.bean.WellevexAdSize
import com.wellevex.ad.utils.AdSessionIDManager
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

class TransUtils {
    companion object {
        @JvmStatic
        fun transAdSize(context: Context, size: WellevexAdSize): AdSize {
            return when (size.type) {
                // fixed size
                0 -> {
                    AdSize(size.width, size.height)
                }
                // anchored adaptive banner
                1 -> {
                    // Orientation 0 uses the current orientation, 1 landscape and 2 portrait, with
                    // size.width as the ad width. For example, type 1, orientation 2 and width 360
                    // give the portrait anchored adaptive size for width 360.
                    when (size.orientation) {
                        0 -> {
                            AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(context, size.width)
                        }
                        1 -> {
                            AdSize.getLandscapeAnchoredAdaptiveBannerAdSize(context, size.width)
                        }
                        2 -> {
                            AdSize.getPortraitAnchoredAdaptiveBannerAdSize(context, size.width)
                        }
                        else -> {
                            AdSize.BANNER
                        }
                    }
                }
                else -> {
                    // Any type other than 0 or 1 falls back to the standard banner, as an unknown
                    // orientation does.
                    AdSize.BANNER
                }
            }
        }

        @JvmOverloads
        @JvmStatic
        fun transResponseInfo(responseInfo: ResponseInfo?, adSessionID: AdSessionIDManager.AdSessionID?, isPreloading: Boolean = false): String {
            // A null responseInfo still yields JSON with preloadingstatus and, if given,
            // adsessionid. A JSONException stops filling the object, and whatever was put so far
            // is returned.
            val result = JSONObject()
            try {
                if (responseInfo != null) {
                    result.put("ResponseID", responseInfo.responseId)
                    result.put("Adapter", responseInfo.mediationAdapterClassName)
                    val extras = responseInfo.responseExtras
                    // Missing extras keys are stored as empty strings rather than left out.
                    result.put("mediation_ab_test_name", extras.getString("mediation_ab_test_name") ?: "")
                    result.put("mediation_ab_test_variant", extras.getString("mediation_ab_test_variant") ?: "")
                    result.put("mediation_group_name", extras.getString("mediation_group_name") ?: "")

                    // roa is the adapter response whose class equals the adapter that won
                    // mediation; it supplies Latency and Credentials.
                    var roa: AdapterResponseInfo? = responseInfo.adapterResponses
                        .firstOrNull { it.adapterClassName == responseInfo.mediationAdapterClassName }
                    // 寻找 CustomEvent roa
                    if (roa == null && (responseInfo.mediationAdapterClassName == "com.mbrg.adapter.custom.interstitialvideoanativedapter.MBridgeCustomEventInterstitialVideoNative"
                                || responseInfo.mediationAdapterClassName == "com.mbrg.adapter.custom.banneradapter.MBridgeCustomEventBanner"
                                || responseInfo.mediationAdapterClassName == "com.wellevex.ad.custom.AdmobAdCustomEvent")) {
                        // Used only when no entry matched and the winning class is one of the
                        // three listed names; if no generic CustomEventAdapter entry exists
                        // either, roa stays null.
                        responseInfo.adapterResponses
                            .firstOrNull { it.adapterClassName == "com.google.ads.mediation.customevent.CustomEventAdapter" }
                            ?.let {
                                roa = it
                            }
                    }

                    if (roa != null) {
                        // roa is a var reassigned inside a lambda, so Kotlin gives no smart cast
                        // and !! is needed even after the null check.
                        result.put("Latency", roa!!.latencyMillis)
                        val creds = JSONObject()
                        // Each credential is read back with getString, so a non-string value
                        // yields null, and JSONObject.put with null drops that key.
                        roa!!.credentials.keySet().forEach { key ->
                            creds.put(key, roa!!.credentials.getString(key))
                        }
                        // Credentials are stored as a JSON string, not a nested object.
                        result.put("Credentials", creds.toString())
                    } else {
                        // Without a matching adapter response, Latency 0 and empty Credentials
                        // keep both keys present.
                        result.put("Latency", 0)
                        result.put("Credentials", "")
                    }
                }
                adSessionID?.let {
                    result.put("adsessionid", it.sessionID)
                }
                result.put("preloadingstatus", if (isPreloading) 1 else 0)
            } catch (e: JSONException) {
                e.printStackTrace()
            }
            return result.toString()
        }

        @JvmStatic
        fun transLoadAdError(loadError: LoadAdError?): WellevexAdError? {
            // Null input returns null. Otherwise the code and message are kept, and
            // currentResponseInfo gets a JSON array with one entry per adapter response. When
            // there is no response info, or it lists no adapters, it gets the plain error message
            // instead.
            return loadError?.let {
                val mAdError = WellevexAdError(it.code, it.message)
                val responseInfo = it.responseInfo
                if (responseInfo != null && responseInfo.adapterResponses.isNotEmpty()) {
                    val result = JSONArray()
                    for (response in responseInfo.adapterResponses) {
                        try {
                            val obj = JSONObject()
                            // An adapter response without an error or cause reports errorCode -1
                            // and an empty desc.
                            val errCode = response.adError?.cause?.code ?: -1
                            obj.put("errorCode", errCode)
                            obj.put("desc", response.adError?.cause?.message ?: "")
                            obj.put("adSource", response.adapterClassName)
                            result.put(obj)
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    }
                    mAdError.currentResponseInfo = result.toString()
                } else {
                    mAdError.currentResponseInfo = it.message
                }
                // Because let is inline, this return exits transLoadAdError itself.
                return mAdError
            }
        }
    }
}
