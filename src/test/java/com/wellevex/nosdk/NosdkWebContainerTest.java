/*
 * Opens the SDK's web activity from a started game and plays the page's side of the JS bridge.
 * Each call is dispatched as callNativeFromWeb with callback id cb1, and its answer is read as the
 * last script the WebView evaluated. Actions the SDK knows are answered by it, an unknown action
 * goes to the game's bridge listener unchanged, and close finishes the activity. After destroy,
 * the close callback given to openOmniWeb has run.
 */
package com.wellevex.nosdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import com.wellevex.nosdk.web.OmniUrl;
import com.wellevex.nosdk.web.OmniWebOptions;
import com.wellevex.nosdk.web.OmniWebView;
import com.wellevex.nosdk.web.activity.OmniWebActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

/** The in-app web page the engine opens: the page's calls to native, answered or handed to the game, and its close. */
@RunWith(RobolectricTestRunner.class)
public class NosdkWebContainerTest {

    @After
    public void tearDown() {
        // There is no game field here, so exitSdk alone resets the SDK singleton for the next
        // test.
        OmniSdkApiManager.getInstance().exitSdk();
    }

    /** The page calls callNativeFromWeb; returns the script that answers it. */
    private static String callFromPage(OmniWebView web, String message) {
        web.dispatch("callNativeFromWeb", message, "cb1");
        // Runs whatever the dispatch queued on the main thread, so the answer script has been
        // evaluated before it is read.
        ShadowLooper.idleMainLooper();
        return Shadows.shadowOf(web).getLastEvaluatedJavascript();
    }

    @Test
    public void thePagesCallsAreAnsweredOrHandedToTheGameAndItsCloseReachesTheGame() throws Exception {
        Activity game = NosdkGame.start().activity;
        List<String> events = new ArrayList<>();
        OmniSdkApiManager.getInstance().setOmniWebJsBridgeCallListener(json -> events.add("game: " + json));
        OmniSdkApiManager.getInstance().openOmniWeb(game, new OmniUrl("https://store.publisher.example/event", false, false),
                new OmniWebOptions(), data -> events.add("closed"));
        ShadowLooper.idleMainLooper();
        // Robolectric does not launch the started activity, so the test builds OmniWebActivity
        // from the Intent that openOmniWeb produced.
        Intent intent = Shadows.shadowOf(game).getNextStartedActivity();
        ActivityController<OmniWebActivity> web = Robolectric.buildActivity(OmniWebActivity.class, intent).setup();
        OmniWebView view = web.get().findViewById(R.id.webview);

        String answer = callFromPage(view, "{\"action\":\"common_info\"}");
        assertTrue(answer, answer.startsWith("WebViewJavascriptBridge.answer(\"cb1\","));
        // The answer's second argument is a JSON string literal holding the result. Wrapping it as
        // {"v": ...} lets JSONObject unquote it, and the unquoted text is then parsed again as the
        // result object.
        String json = answer.substring("WebViewJavascriptBridge.answer(\"cb1\",".length(), answer.length() - 1);
        JSONObject info = new JSONObject(new JSONObject("{\"v\":" + json + "}").getString("v"));
        assertEquals(0, info.getInt("code"));
        assertEquals(1001, info.getJSONObject("data").getInt("gameID"));
        // Not logged in: the login info says so.
        String login = callFromPage(view, "{\"action\":\"login_info\"}");
        // A page with no logged-in player gets a login answer carrying code 1000.
        assertTrue(login, login.contains("1000"));
        // An action the SDK does not know goes to the game as it came.
        callFromPage(view, "{\"action\":\"game_reward\",\"data\":{\"id\":7}}");
        assertEquals("game: {\"action\":\"game_reward\",\"data\":{\"id\":7}}", events.get(events.size() - 1));

        callFromPage(view, "{\"action\":\"close\"}");
        assertTrue(web.get().isFinishing());
        // The close callback is checked only after destroy, once the finished activity has been
        // torn down.
        web.destroy();
        assertEquals("closed", events.get(events.size() - 1));
    }
}
