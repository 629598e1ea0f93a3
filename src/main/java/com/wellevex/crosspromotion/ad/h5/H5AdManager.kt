package com.wellevex.crosspromotion.ad.h5

import com.wellevex.crosspromotion.bean.H5AdSourceData
import com.wellevex.crosspromotion.ad.h5.view.H5AdDialog
import com.wellevex.crosspromotion.bi.BiParams
import com.wellevex.crosspromotion.bi.BiReporter
import com.wellevex.crosspromotion.model.AdSourceRequester
import com.wellevex.crosspromotion.utils.SdkLogger
import com.wellevex.crosspromotion.utils.TrackingAdListener
import java.util.concurrent.ConcurrentHashMap

class H5AdManager {
    var adDialog: H5AdDialog? = null
    var adListener: TrackingAdListener? = null

    // Loading states is for record if current ads source is loading, if so, reject retry.
    val loadingStates = ConcurrentHashMap<Int, Boolean>()

    // Loaded ads is the record for fulfill ads source response.
    val loadedAds = ConcurrentHashMap<Int, H5AdSourceData>()
    private val sourceLoader = AdSourceRequester

    // Internal listener, used to call setting call-backs and manage ad source data.
    val listenerBridge = H5AdListenerBridge(this)
    private val sourceCallback = H5AdSourceCallback(this)

    fun loadAd(spaceId: Int) {
        if (loadingStates[spaceId] == true) {
            SdkLogger.logDebug("H5Ad[$spaceId] is loading.Call load action is ignored.")
            listenerBridge.onAdFailedToLoad(3, 5, "H5Ad is loading.Call load action is ignored.", spaceId)
            return
        }
        loadingStates[spaceId] = true

        // Report Callback Get
        BiReporter.logEvent("ad_get", BiParams.createParams(spaceId))

        // Start loading
        sourceLoader.requestAdSource(spaceId, sourceCallback)
    }
}
