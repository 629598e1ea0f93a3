/*
 * Shared base for the cross-promotion tests. Before each test it starts the local backend,
 * registers the default game, resets the CrossPromotionManager singleton and points the ad
 * listener at Recorder. Recorder turns each listener callback into a short text line in events, so
 * tests compare plain strings such as "loaded 1 0" or "initFailed 1001". init and waitFor poll the
 * main looper until a wanted event or state appears, and received reads back the JSON bodies the
 * backend got.
 */
package com.wellevex.crosspromotion

import android.app.Activity
import android.app.Application
import com.wellevex.crosspromotion.bean.BaseAdSourceData
import com.wellevex.crosspromotion.bean.InitResultData
import com.wellevex.crosspromotion.listener.AdListener
import com.wellevex.crosspromotion.listener.InitListener
import org.json.JSONObject
import org.junit.Assert.assertTrue
import org.junit.Before
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLooper
import server.BackendServer
import server.CrossPromotionRoutes
import java.util.Collections

/** The game's side: the app start, the listeners, and waits that let the main looper run. */
abstract class CpsTestSupport {
    /**
     * A synchronized list keeps callback appends and test reads from racing. Iterating the whole
     * list still needs synchronized(events), as one rules test does.
     */
    val events: MutableList<String> = Collections.synchronizedList(ArrayList())
    lateinit var app: Application

    val recorder = Recorder()

    inner class Recorder : AdListener, InitListener {
        override fun onAdLoaded(data: BaseAdSourceData) { events += "loaded ${data.adType} ${data.spaceId}" }
        override fun onAdFailedToLoad(adType: Int, code: Int, msg: String, spaceId: Int) { events += "loadFailed $adType $code" }
        override fun onAdShowed(data: BaseAdSourceData) { events += "showed ${data.adType}" }
        override fun onAdFailedToShow(adType: Int, code: Int, msg: String, spaceId: Int) { events += "showFailed $adType $code" }
        override fun onAdClicked(data: BaseAdSourceData) { events += "clicked ${data.adType} ${data.clickType}" }
        override fun onAdClosed(data: BaseAdSourceData) { events += "closed ${data.adType}" }
        override fun onSuccess(data: InitResultData) { events += "init ${data.gameSwitch}" }
        override fun onFailure(code: Int, msg: String) { events += "initFailed $code" }
    }

    @Before
    fun startApp() {
        BackendServer.start()
        CrossPromotionRoutes.addGame(GAME, KEY, true)
        app = RuntimeEnvironment.getApplication()
        // The SDK is one object for the whole run: drop what earlier tests left in it.
        CrossPromotionManager.releaseSDK(activity())
        CrossPromotionManager.onApplicationCreate(app)
        // Clears the stored init result and the in-progress flag directly, so each test starts as
        // if initSdk had never been called.
        CrossPromotionManager.initResult = null
        CrossPromotionManager.initializing = false
        CrossPromotionManager.setAdListener(recorder)
    }

    fun init(gameId: Int = GAME, key: String = KEY) {
        // The event count before the call is recorded so that only an init line from this call
        // ends the wait. An "init 1" from an earlier step would otherwise satisfy it at once.
        val before = events.size
        CrossPromotionManager.initSdk(gameId, key, "account-1", recorder)
        waitFor("init") { events.drop(before).any { it.startsWith("init") } }
    }

    fun activity(): Activity = Robolectric.buildActivity(Activity::class.java).setup().get()

    fun waitFor(what: String, condition: () -> Boolean) {
        // Polls for up to 10 seconds and idles the main looper each round so posted callbacks run.
        // A final idle then gives the assert its last chance, and a failure message lists the
        // events seen.
        val end = System.currentTimeMillis() + 10_000
        while (!condition() && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper()
            Thread.sleep(20)
        }
        ShadowLooper.idleMainLooper()
        assertTrue("waited for $what; events $events", condition())
    }

    /** The bodies the ad server received on a path, oldest first. */
    fun received(path: String): List<JSONObject> =
        BackendServer.calls().filter { it.path == path }.map { JSONObject(it.text()) }

    companion object {
        const val GAME = 1001
        const val KEY = "game-key-1001"
        const val OTHER_GAME = 2002
    }
}
