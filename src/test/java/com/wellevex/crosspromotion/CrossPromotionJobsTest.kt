/*
 * Runs CrossPromotionManager end to end against the local backend. It covers init and the game
 * switch, the interstitial's load, show, close countdown and reload, the video interstitial, show
 * and click tracking, game tasks, and per-space H5 ads with their JavaScript bridge. The SDK reset
 * and game registration come from CpsTestSupport. Each test asserts on Recorder's event strings,
 * the latest dialog and the bodies the server received.
 */
package com.wellevex.crosspromotion

import android.app.Activity
import android.view.View
import android.widget.VideoView
import com.github.lzyzsd.jsbridge.BridgeWebView
import com.wellevex.crosspromotion.ad.h5.view.H5AdDialog
import com.wellevex.crosspromotion.ad.interstitial.view.InterstitialAdDialog
import com.wellevex.crosspromotion.ad.interstitial.view.VideoInterstitialAdDialog
import com.wellevex.crosspromotion.bi.BiReporter
import com.wellevex.crosspromotion.config.SdkConfig
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import server.CrossPromotionRoutes
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class CrossPromotionJobsTest : CpsTestSupport() {

    @Test
    fun appStartSetsUpConfigBiAndUdid() {
        assertEquals(app, SdkConfig.appContext)
        waitFor("udid") { SdkConfig.udid.isNotEmpty() }
        assertEquals(SdkConfig.udid, BiReporter.commonParams["udid"])
        assertEquals("1.10.0", BiReporter.commonParams["sdk_version"])
    }

    @Test
    fun initSucceedsFailsAndHonoursTheGameSwitch() {
        // Before init, the load fails synchronously with code 2, and that failure is the only
        // event so far.
        CrossPromotionManager.loadInterstitialAd(false)
        assertEquals(listOf("loadFailed 1 2"), events)
        // A wrong key ends in onFailure, recorded with code 1001.
        init(key = "wrong key")
        assertEquals("initFailed 1001", events.last())
        init()
        assertEquals("init 1", events.last())
        val sent = received("/access/ads/init").last()
        assertEquals(GAME, sent.getInt("gameID"))
        assertEquals("account-1", sent.getString("aid"))
        // Game 3003 is registered with its switch off, so init reports gameSwitch 0 and a later
        // interstitial load is refused with code 9.
        CrossPromotionRoutes.addGame(3003, "key-3003", false)
        init(3003, "key-3003")
        assertEquals("init 0", events.last())
        CrossPromotionManager.loadInterstitialAd(false)
        assertEquals("loadFailed 1 9", events.last())
    }

    @Test
    fun interstitialLoadsShowsClosesAndReloads() {
        init()
        CrossPromotionRoutes.addAd(1, 1, OTHER_GAME)
        CrossPromotionManager.loadInterstitialAd(true)
        // The load is asynchronous. The state reads 1 straight after the call and 3 once
        // canShowInterstitialAd turns true.
        assertEquals(1, CrossPromotionManager.getInterstitialAdState())
        waitFor("interstitial") { CrossPromotionManager.canShowInterstitialAd() }
        assertEquals(3, CrossPromotionManager.getInterstitialAdState())
        // The controller is kept so that the game's activity can be paused and resumed while the
        // countdown runs.
        val game = Robolectric.buildActivity(Activity::class.java).setup()
        CrossPromotionManager.showInterstitialAd(game.get(), false)
        val dialog = ShadowDialog.getLatestDialog() as InterstitialAdDialog
        assertTrue(dialog.isShowing)
        val close = dialog.findViewById<View>(R.id.iv_close)
        // The close countdown (3 s) stands still while the game's activity is paused.
        game.pause()
        // Looper time is advanced by 4 seconds, more than the 3 s countdown, once while paused and
        // once after resume. Only the second run makes the close view visible.
        ShadowLooper.idleMainLooper(4, TimeUnit.SECONDS)
        assertEquals(View.INVISIBLE, close.visibility)
        game.resume()
        ShadowLooper.idleMainLooper(4, TimeUnit.SECONDS)
        assertEquals(View.VISIBLE, close.visibility)
        waitFor("ad image") { dialog.adImageView.drawable != null }

        dialog.findViewById<View>(R.id.iv_download).performClick()
        // The download view opens the market page of the promoted game, whose package name is
        // built from OTHER_GAME.
        assertEquals("market://details?id=com.example.game$OTHER_GAME", shadowOf(app).nextStartedActivity.dataString)
        dialog.findViewById<View>(R.id.iv_more_games).performClick()
        assertTrue(ShadowDialog.getLatestDialog() is H5AdDialog)

        // The request count before closing lets the wait below demand exactly one new
        // /access/ads/get call, which is the reload of the ad loaded with true.
        val gets = received("/access/ads/get").size
        close.performClick()
        assertFalse(dialog.isShowing)
        waitFor("reload") { received("/access/ads/get").size == gets + 1 && CrossPromotionManager.canShowInterstitialAd() }
        assertTrue(events.contains("closed 1"))
    }

    @Test
    fun videoInterstitialPlaysTheCachedVideo() {
        init()
        // Ad kind 5 under type 1 comes back as a video interstitial. The show call passes true,
        // and the VideoView's path must lie under the app's OcpSourceDownload directory.
        CrossPromotionRoutes.addAd(1, 5, OTHER_GAME)
        CrossPromotionManager.loadInterstitialAd(false)
        waitFor("video") { CrossPromotionManager.getInterstitialAdState() == 2 }
        CrossPromotionManager.showInterstitialAd(activity(), true)
        val dialog = ShadowDialog.getLatestDialog() as VideoInterstitialAdDialog
        assertTrue(dialog.isShowing)
        val path = shadowOf(dialog.findViewById<VideoView>(R.id.video_view)).videoPath
        assertTrue(path, path.startsWith(app.getDir("OcpSourceDownload", 0).path))
    }

    @Test
    fun trackingReportsShowDownloadAndMoreGames() {
        init()
        CrossPromotionRoutes.addAd(1, 1, OTHER_GAME)
        CrossPromotionManager.loadInterstitialAd(false)
        waitFor("interstitial") { CrossPromotionManager.canShowInterstitialAd() }
        val before = received("/access/ads/set").size
        CrossPromotionManager.showInterstitialAd(activity(), false)
        val dialog = ShadowDialog.getLatestDialog()
        dialog.findViewById<View>(R.id.iv_download).performClick()
        dialog.findViewById<View>(R.id.iv_more_games).performClick()
        // The more-games page is an H5 ad (type 3) of its own, shown over the interstitial.
        waitFor("actions") { received("/access/ads/set").size == before + 4 }
        // Only type-1 reports are kept, which leaves out the H5 page's own report. Sorted, their
        // action types must be 1, 2 and 3, matching the showed event and the two clicks with click
        // types 2 and 3.
        val actions = received("/access/ads/set").drop(before).filter { it.getInt("type") == 1 }
        assertEquals(listOf(1, 2, 3), actions.map { it.getInt("actionType") }.sorted())
        assertTrue(events.containsAll(listOf("showed 1", "clicked 1 2", "clicked 1 3")))
    }

    @Test
    fun gameTaskLoadsAndStartsWithAClickReport() {
        init()
        // addAd returns the new ad's id, which is used to pick this ad's click report out of the
        // set calls.
        val adId = CrossPromotionRoutes.addAd(2, 0, OTHER_GAME)
        CrossPromotionManager.loadGameTask(true)
        waitFor("game task") { events.contains("loaded 2 0") }
        assertTrue(CrossPromotionManager.canStartGameTask())
        // Starting the task opens the market page at once. The server gets actionType 2, while the
        // listener hears a click with clickType 2.
        CrossPromotionManager.startGameTask(activity())
        assertEquals("market://details?id=com.example.game$OTHER_GAME", shadowOf(app).nextStartedActivity.dataString)
        waitFor("click report") { received("/access/ads/set").any { it.getInt("adsID") == adId } }
        assertEquals(2, received("/access/ads/set").first { it.getInt("adsID") == adId }.getInt("actionType"))
        assertEquals("clicked 2 2", events.last())
    }

    @Test
    fun h5AdLoadsPerSpaceShowsAndAnswersThePage() {
        init()
        CrossPromotionRoutes.addAd(3, 0, OTHER_GAME)
        // H5 ads are loaded per space id, so space 7 becomes showable while space 8 does not.
        CrossPromotionManager.loadH5Ad(7)
        waitFor("h5") { CrossPromotionManager.canShowH5Ad(7) }
        assertFalse(CrossPromotionManager.canShowH5Ad(8))
        CrossPromotionManager.showH5Ad(activity(), 7)
        val dialog = ShadowDialog.getLatestDialog() as H5AdDialog
        val web = dialog.findViewById<BridgeWebView>(R.id.web_view)
        // The page URL is loaded with a platform query parameter appended.
        assertTrue(shadowOf(web).lastLoadedUrl.endsWith("?platform=android"))
        assertEquals("showed 3", events.last())

        // dispatch feeds the handler a message as the page's JavaScript would. The device_info
        // answer is evaluated back into the page and carries safeAreaTop.
        web.dispatch("callNativeFromWeb", """{"action":"device_info"}""", "cb1")
        ShadowLooper.idleMainLooper()
        assertTrue(shadowOf(web).lastEvaluatedJavascript.contains("safeAreaTop"))
        // A download action with jumpType 1 opens the market page for jumpUrl and sends a click
        // report naming targetGameId 9.
        web.dispatch("callNativeFromWeb", """{"action":"download","data":{"jumpType":1,"jumpUrl":"com.example.game9","targetGameId":9}}""", "cb2")
        ShadowLooper.idleMainLooper()
        assertEquals("market://details?id=com.example.game9", shadowOf(app).nextStartedActivity.dataString)
        waitFor("click report") { received("/access/ads/set").any { it.getInt("targetGameID") == 9 } }
    }
}
