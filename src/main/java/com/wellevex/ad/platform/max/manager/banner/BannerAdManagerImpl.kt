/*
 * Implements the banner manager interface on top of BannerAd, keeping at most one banner per ad
 * unit id in a concurrent map. Each show call first removes any banner already stored for that id,
 * logs two BI request events, then creates, loads, stores and shows a new BannerAd in that order.
 * One shared MAX listener turns SDK events into the app's ad data and forwards them to the
 * OnAdListener, adding BI logging on load success and failure. The shared revenue listener logs ad
 * value and reports it to the paid listener with type 3. Hiding destroys the banner and drops it
 * from the map.
 */
package com.wellevex.ad.platform.max.manager.banner

import android.app.Activity
import com.applovin.mediation.MaxAd
import com.applovin.mediation.MaxAdRevenueListener
import com.applovin.mediation.MaxAdViewAdListener
import com.applovin.mediation.MaxError
import com.wellevex.ad.bean.AdLoadReasonType
import com.wellevex.ad.bean.WellevexAdSize
import com.wellevex.ad.listener.OnAdListener
import com.wellevex.ad.listener.OnAdPaidEventListener
import com.wellevex.ad.log.BIDataUtils
import com.wellevex.ad.log.LogEventManger
import com.wellevex.ad.log.bi.BILogTrack
import com.wellevex.ad.platform.max.utils.BeanUtils
import com.wellevex.ad.platform.protocol.manager.IBannerAdManager
import com.wellevex.ad.utils.LogUtils
import java.util.concurrent.ConcurrentHashMap

class BannerAdManagerImpl:IBannerAdManager {
    /**
     * Computed once from type code 3, the same code passed with paid events.
     */
    private val adTypeInBI = BIDataUtils.getAdType(3)
    private var listener: OnAdListener? = null
    private var paidListener: OnAdPaidEventListener? = null
    /**
     * Keyed by unit id; a second show for the same id replaces the stored banner.
     */
    private val adMap = ConcurrentHashMap<String, BannerAd>()

    /**
     * Shared by every BannerAd this manager creates, so events are told apart by the unit id they
     * carry.
     */
    private val maxAdListener: MaxAdViewAdListener = object : MaxAdViewAdListener {
        override fun onAdLoaded(ad: MaxAd) {
            val adData = BeanUtils.getAdData(ad.adUnitId, ad)
            listener?.onAdLoaded(adData)
            BILogTrack.log("sdk_adloadinner", BIDataUtils.getAdLoadInnerSuccessData(adTypeInBI, adData, null))
        }

        override fun onAdDisplayed(ad: MaxAd) {
            listener?.onAdOpened(BeanUtils.getAdData(ad.adUnitId, ad))
        }

        override fun onAdHidden(ad: MaxAd) {
            listener?.onAdClosed(BeanUtils.getAdData(ad.adUnitId, ad))
        }

        override fun onAdClicked(ad: MaxAd) {
            listener?.onAdClicked(BeanUtils.getAdData(ad.adUnitId, ad))
        }

        override fun onAdLoadFailed(adUnitId: String, error: MaxError) {
            // No MaxAd exists on failure, so the unit id is passed in its place; a null error
            // message becomes an empty string.
            val adData = BeanUtils.getAdData(adUnitId, adUnitId)
            val adError = BeanUtils.getWellevexAdError(error.code, error.message ?: "", error.waterfall)
            listener?.onAdFailedToLoad(adData, adError)
            BILogTrack.log("sdk_adloadinner", BIDataUtils.getAdLoadInnerFailedData(adTypeInBI, adData, adError, null))
        }

        override fun onAdDisplayFailed(ad: MaxAd, error: MaxError) {
            listener?.onAdShowFailed(BeanUtils.getAdData(ad.adUnitId, ad), BeanUtils.getWellevexAdError(error.code, error.message ?: "", error.waterfall))
        }

        override fun onAdExpanded(ad: MaxAd) {
            listener?.onAdExpanded(BeanUtils.getAdData(ad.adUnitId, ad))
        }

        override fun onAdCollapsed(ad: MaxAd) {
            listener?.onAdCollapsed(BeanUtils.getAdData(ad.adUnitId, ad))
        }
    }


    /**
     * Ad value is logged even when no paid listener is set.
     */
    private val maxAdRevenueListener = MaxAdRevenueListener { ad ->
        LogUtils.d("BannerAd#onAdRevenuePaid, revenue = ${ad.revenue}, revenuePrecision = ${ad.revenuePrecision}")
        val adValueData = BeanUtils.getAdValueData(ad, "banner")
        LogEventManger.logAdValue(adValueData)
        paidListener?.onPaidEvent(3, BeanUtils.getAdData(ad.adUnitId, ad), adValueData)
    }

    override fun setBannerAdListener(listener: OnAdListener?) {
        this.listener = listener
    }

    override fun setOnPaidEventListener(onAdPaidEventListener: OnAdPaidEventListener?) {
        paidListener = onAdPaidEventListener
    }

    /**
     * A blank id stops before any logging; otherwise the old banner for this id is destroyed
     * first, so a null context still logs the request but leaves no banner.
     */
    override fun showBannerAd(context: Activity?, unitId: String?, adSize: WellevexAdSize?, x: Int, y: Int) {
        LogUtils.d("banner width = ${adSize?.width ?: 0} height = ${adSize?.height ?: 0}, adUnitId = $unitId")
        if (unitId.isNullOrBlank()) {
            LogUtils.e("show max BannerAd failed, the adUnitId is null or empty.")
            return
        }
        hideBannerAd(unitId)
        BILogTrack.log("sdk_adrequest", BIDataUtils.getGameCallAdRequestData(adTypeInBI, unitId))
        BILogTrack.log("sdk_adrequestinner", BIDataUtils.getAdRequestInnerData(adTypeInBI, unitId, null, AdLoadReasonType.LOAD_WITH_GAME_CALL))
        if (context != null) {
            val ad = BannerAd(context, unitId)
            ad.setAdListener(maxAdListener)
            ad.setAdRevenueListener(maxAdRevenueListener)
            // With a null adSize no view is built, loadAd only logs an error, and the empty
            // BannerAd is still stored.
            ad.createAd(adSize, x, y)
            ad.loadAd()
            adMap[unitId] = ad
            // Shown right after load is requested, so the view turns visible and starts refreshing
            // before the load finishes.
            ad.show()
        }
    }

    /**
     * Same flow as the offset variant, with placement given by a position code instead.
     */
    override fun showBannerAd(context: Activity?, unitId: String?, adSize: WellevexAdSize?, position: Int) {
        LogUtils.d("banner width = ${adSize?.width ?: 0} height = ${adSize?.height ?: 0}, adUnitId = $unitId")
        if (unitId.isNullOrBlank()) {
            LogUtils.e("show max BannerAd failed, the adUnitId is null or empty.")
            return
        }
        hideBannerAd(unitId)
        BILogTrack.log("sdk_adrequest", BIDataUtils.getGameCallAdRequestData(adTypeInBI, unitId))
        BILogTrack.log("sdk_adrequestinner", BIDataUtils.getAdRequestInnerData(adTypeInBI, unitId, null, AdLoadReasonType.LOAD_WITH_GAME_CALL))
        if (context != null) {
            val ad = BannerAd(context, unitId)
            ad.setAdListener(maxAdListener)
            ad.setAdRevenueListener(maxAdRevenueListener)
            ad.createAd(adSize, position)
            ad.loadAd()
            adMap[unitId] = ad
            ad.show()
        }
    }

    /**
     * A null id is ignored; the banner is hidden, destroyed and then removed, so later events for
     * it reach no view.
     */
    override fun hideBannerAd(unitId: String?) {
        unitId ?: return
        adMap[unitId]?.apply {
            hide()
            destroy()
            adMap.remove(unitId)
        }
    }

    /**
     * Hides and destroys each stored banner, then empties the map in one step.
     */
    override fun hideAllBannerAd() {
        val iterator = adMap.entries.iterator()
        while (iterator.hasNext()) {
            iterator.next().value.apply {
                hide()
                destroy()
            }
        }
        adMap.clear()
    }
}
