/*
 * Checks the rules CrossPromotionManager applies to its calls. These are request signing with the
 * game key, and the codes for calls made before init, during init or with nothing loaded. They
 * also cover refusing a second load or show while one is running, keeping or dropping a loaded
 * game task after a failed reload, and the allowed range of the dialog background opacity. Backend
 * and SDK setup come from CpsTestSupport.
 */
package com.wellevex.crosspromotion

import com.wellevex.common.utils.SecurityUtils
import com.wellevex.crosspromotion.config.SdkConfig
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import server.BackendServer
import server.CrossPromotionRoutes

@RunWith(RobolectricTestRunner::class)
class CrossPromotionRulesTest : CpsTestSupport() {

    @Test
    fun everyRequestIsSignedWithTheGameKey() {
        // Marks where this test's requests begin, so only those are checked.
        val from = BackendServer.calls().size
        init()
        CrossPromotionRoutes.addAd(2, 0, OTHER_GAME)
        CrossPromotionManager.loadGameTask(false)
        waitFor("game task") { events.contains("loaded 2 0") }
        CrossPromotionManager.startGameTask(activity())
        waitFor("click report") { BackendServer.calls().drop(from).any { it.path == "/access/ads/set" } }
        val calls = BackendServer.calls().drop(from).filter { it.path.startsWith("/access/ads/") && it.method == "POST" }
        assertEquals(listOf("/access/ads/get", "/access/ads/init", "/access/ads/set"), calls.map { it.path }.distinct().sorted())
        // Each POST body must carry, in the Nosdk-Sign header, its own HMAC-SHA256 keyed with KEY.
        // The init, get and set paths must all appear among them.
        calls.forEach { assertEquals(SecurityUtils.HMAC_SHA256(KEY, it.text()), it.header("Nosdk-Sign")) }
    }

    @Test
    fun gatesReportNotInitialisedInitRunningAndNothingToShow() {
        val activity = activity()
        CrossPromotionManager.showInterstitialAd(activity, false)
        // Forcing the in-progress flag makes the H5 load and show fail with code 3. Before that, a
        // show without init fails with 2, and after a completed init, shows with nothing loaded
        // fail with 4.
        CrossPromotionManager.initializing = true
        CrossPromotionManager.loadH5Ad(4)
        CrossPromotionManager.showH5Ad(activity, 4)
        init()
        CrossPromotionManager.showInterstitialAd(activity, false)
        CrossPromotionManager.showH5Ad(activity, 4)
        assertEquals(listOf("showFailed 1 2", "loadFailed 3 3", "showFailed 3 3", "init 1", "showFailed 1 4",
            "showFailed 3 4"), events)
    }

    @Test
    fun loadsInFlightAndShowingAdsRefuseAnother() {
        init()
        CrossPromotionRoutes.addAd(1, 1, OTHER_GAME)
        CrossPromotionRoutes.addAd(2, 0, OTHER_GAME)
        CrossPromotionRoutes.addAd(3, 0, OTHER_GAME)
        val activity = activity()
        // Each second call comes while the first load is still in flight, so it fails with code 5,
        // as do the shows made then. The assert drops the loaded lines because they arrive
        // asynchronously.
        CrossPromotionManager.loadInterstitialAd(false)
        CrossPromotionManager.loadInterstitialAd(false)
        CrossPromotionManager.showInterstitialAd(activity, false)
        CrossPromotionManager.loadGameTask(false)
        CrossPromotionManager.loadGameTask(false)
        CrossPromotionManager.loadH5Ad(5)
        CrossPromotionManager.loadH5Ad(5)
        CrossPromotionManager.showH5Ad(activity, 5)
        assertEquals(listOf("init 1", "loadFailed 1 5", "showFailed 1 5", "loadFailed 2 5", "loadFailed 3 5",
            "showFailed 3 5"), synchronized(events) { events.filterNot { it.startsWith("loaded") } })
        waitFor("loads") { events.containsAll(listOf("loaded 1 0", "loaded 2 0", "loaded 3 5")) }
        // With the interstitial and the H5 ad each on screen, the second show of each fails with
        // code 8. The two earlier showFailed lines from the in-flight phase are dropped.
        CrossPromotionManager.showInterstitialAd(activity, false)
        CrossPromotionManager.showInterstitialAd(activity, false)
        CrossPromotionManager.showH5Ad(activity, 5)
        CrossPromotionManager.showH5Ad(activity, 5)
        assertEquals(listOf("showFailed 1 8", "showFailed 3 8"), events.filter { it.startsWith("showFailed") }.drop(2))
    }

    @Test
    fun aTransportFailureKeepsTheLoadedAdAndARefusalDropsIt() {
        init()
        CrossPromotionRoutes.addAd(2, 0, OTHER_GAME)
        CrossPromotionManager.loadGameTask(false)
        waitFor("game task") { events.contains("loaded 2 0") }
        // Pointing backend.url at port 1 makes the reload fail in transport with code 1, and the
        // game task loaded before stays startable.
        System.setProperty("backend.url", "http://127.0.0.1:1")
        CrossPromotionManager.loadGameTask(false)
        waitFor("transport failure") { events.last() == "loadFailed 2 1" }
        assertTrue(CrossPromotionManager.canStartGameTask())
        BackendServer.start()
        // The promoted game asks for itself: the server has no ad for it.
        CrossPromotionRoutes.addGame(OTHER_GAME, "other-key", true)
        // After the server restarts, the promoted game initialises and asks for its own task. The
        // refusal, code 4, also leaves no game task to start.
        init(OTHER_GAME, "other-key")
        CrossPromotionManager.loadGameTask(false)
        waitFor("refusal") { events.last() == "loadFailed 2 4" }
        assertFalse(CrossPromotionManager.canStartGameTask())
    }

    @Test
    fun dialogOpacityOutsideZeroToOneFallsBackToHalf() {
        // Each out-of-range value resets the opacity to 0.5 instead of keeping the previous 0.3,
        // as the second assert shows.
        CrossPromotionManager.setAdDialogBackgroundOpacity(0.3f)
        assertEquals(0.3f, SdkConfig.opacity)
        CrossPromotionManager.setAdDialogBackgroundOpacity(1.2f)
        assertEquals(0.5f, SdkConfig.opacity)
        CrossPromotionManager.setAdDialogBackgroundOpacity(Float.NaN)
        assertEquals(0.5f, SdkConfig.opacity)
    }
}
