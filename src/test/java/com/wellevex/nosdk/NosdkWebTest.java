package com.wellevex.nosdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.IBinder;

import com.wellevex.common.TestApp;
import com.wellevex.nosdk.bean.WebOptions;
import com.wellevex.nosdk.web.OmniUrl;
import com.wellevex.nosdk.web.OmniWebOptions;
import com.wellevex.nosdk.web.OmniWebView;
import com.wellevex.nosdk.web.activity.OmniWebActivity;
import com.wellevex.nosdk.web.activity.WebContainerActivity;
import com.wellevex.nosdk.web.service.WebServerService;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowWebView;

import java.util.Map;

/** The in-app web container, its JS bridge, the offline web cache and the out-of-process container. */
@RunWith(RobolectricTestRunner.class)
public class NosdkWebTest {
    /**
     * Assigned by each test before anything else, so tearDown can exit it.
     */
    private NosdkGame game;
    /**
     * Kept so tearDown can destroy an activity the test left open. It is set to null once the test
     * destroys the activity itself.
     */
    private ActivityController<OmniWebActivity> web;

    @After
    public void tearDown() {
        if (web != null) web.pause().stop().destroy();
        game.exit();
    }

    /**
     * Opens the page with game.single() as the close callback, waits for the started Intent,
     * builds the activity from it, and returns its WebView.
     */
    private OmniWebView open(String url, boolean intercept) throws Exception {
        OmniSdkApiManager.getInstance().openOmniWeb(game.activity, new OmniUrl(url, intercept, false), new OmniWebOptions(), game.single());
        Intent[] intent = new Intent[1];
        assertTrue(TestApp.await(() -> (intent[0] = shadowOf(game.activity).getNextStartedActivity()) != null));
        web = Robolectric.buildActivity(OmniWebActivity.class, intent[0]).setup();
        return web.get().findViewById(R.id.webview);
    }

    /** The page's callNativeFromWeb(action, data): the answer it gets back, or null. */
    private String js(OmniWebView view, String action, JSONObject data) throws Exception {
        // Remembers the last script before dispatching, so the wait ends once the answer, or any
        // other script, has been evaluated. The callback id cb- plus the action marks which answer
        // belongs to this call.
        String before = shadowOf(view).getLastEvaluatedJavascript();
        view.dispatch("callNativeFromWeb", new JSONObject().put("action", action).put("data", data).toString(), "cb-" + action);
        // The wait's result is ignored, because an action the SDK does not answer leaves no new
        // script, and the check below then returns null.
        TestApp.await(() -> shadowOf(view).getLastEvaluatedJavascript() != before);
        String script = shadowOf(view).getLastEvaluatedJavascript();
        if (script == null || !script.contains("cb-" + action)) return null;
        // The answer's arguments are parsed as a JSON array, and index 1 is the result string. For
        // example, answer("cb-pay","") yields the empty string.
        return new JSONArray("[" + script.substring(script.indexOf('(') + 1, script.lastIndexOf(')')) + "]").getString(1);
    }

    @Test
    public void openOmniWebAnswersThePagesCallsAndCallsItsFunctions() throws Exception {
        game = NosdkGame.start();
        game.guestLogin();
        OmniSdkApiManager.getInstance().setOmniWebJsBridgeCallListener(json -> game.results.add("js " + json));
        String page = System.getProperty("backend.url") + "/web.platform.example/news/index.html";
        OmniWebView view = open(page, false);
        assertEquals(page, shadowOf(view).getLastLoadedUrl());

        JSONObject common = new JSONObject(js(view, "common_info", null));
        assertEquals("1001", common.getJSONObject("data").optString("gameID"));
        JSONObject login = new JSONObject(js(view, "login_info", null));
        assertEquals(0, login.getInt("code"));
        // After the guest login, the game's own site gets login info with a non-empty token.
        assertTrue(login.getJSONObject("data").getString("token").length() > 0);
        // A page of another site, reached inside the container, gets no login and no token.
        view.loadUrl("https://other.example/page");
        assertEquals(1000, new JSONObject(js(view, "login_info", null)).getInt("code"));
        assertEquals(1000, new JSONObject(js(view, "get_web_auth_token", null)).getInt("code"));
        // The game's page is loaded again, so the calls that follow come from its site.
        view.loadUrl(page);
        assertTrue(new JSONObject(js(view, "device_info", null)).getJSONObject("data").has("scale"));
        assertEquals(0, new JSONObject(js(view, "share_info", new JSONObject().put("type", 0).put("link", page))).getInt("code"));
        // A share of type 0 is answered with code 0 and opens the system chooser from the web
        // activity. Type 1 is answered with code 1.
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(web.get()).getNextStartedActivity().getAction());
        assertEquals(1, new JSONObject(js(view, "share_info", new JSONObject().put("type", 1).put("link", page))).getInt("code"));
        assertEquals(0, new JSONObject(js(view, "check_app_did_install", new JSONObject().put("type", 1))).getInt("code"));
        assertEquals("", js(view, "pay", new JSONObject().put("goodsId", 7)));
        // The pay call is answered with an empty result, and the goods id reaches the game's
        // results.
        assertTrue(game.next().contains("\"goodsId\":7"));
        js(view, "log_event", new JSONObject().put("log_type", "page_view").put("data", new JSONObject().put("page", "news")));
        js(view, "open_web", new JSONObject().put("url", "https://example.com/more"));
        // open_web starts an activity with the given URL as its data.
        assertEquals("https://example.com/more", shadowOf(web.get()).getNextStartedActivity().getDataString());
        js(view, "my_action", new JSONObject().put("x", 1));
        // An action the SDK does not handle goes to the bridge listener set above.
        assertTrue(game.next().contains("my_action"));

        // Native to page: the page's callFunctionInJs handler answers.
        OmniSdkApiManager.getInstance().callOmniWebJsFunction("{\"f\":1}", game.callback());
        assertTrue(shadowOf(view).getLastEvaluatedJavascript().contains("callFunctionInJs"));

        js(view, "close", null);
        assertTrue(web.get().isFinishing());
        web.pause().stop().destroy();
        web = null;
        // After destroy, the close callback delivers an empty result.
        assertEquals("", game.next());
        OmniSdkApiManager.getInstance().callOmniWebJsFunction("{}", game.callback());
        // Once the web is closed, a call into the page's JS fails with -1.
        assertEquals("-1 The web is not open.", game.next());
    }

    @Test
    public void theServiceBinderOpensTheContainerAndForwardsItsEvents() throws Exception {
        game = NosdkGame.start();
        // The service is bound directly, and the binder it returns implements WebViewInterface,
        // which is what the game side calls.
        IBinder binder = Robolectric.buildService(WebServerService.class).create().get().onBind(new Intent());
        WebOptions options = new WebOptions();
        options.setUrl(System.getProperty("backend.url") + "/privacy.platform.example/terms");
        ((com.wellevex.nosdk.WebViewInterface) binder).openWebView(options, new WebViewCallback.WebViewCallbackStub() {
            @Override
            public void onWebClose() {
                game.results.add("closed");
            }

            @Override
            public void onEvent(String name, Map params) {
                game.results.add(name + " " + params);
            }
        });
        // The container is started from the application context, so its Intent is taken from the
        // application's shadow and not from an activity.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        ActivityController<WebContainerActivity> container = Robolectric.buildActivity(WebContainerActivity.class, intent).setup();
        ShadowWebView shadow = shadowOf((android.webkit.WebView) container.get().findViewById(R.id.webview));
        assertEquals(options.getUrl(), shadow.getLastLoadedUrl());
        assertTrue(shadow.getWebViewClient().shouldOverrideUrlLoading(null, "omnisdk://reward?id=5"));
        assertTrue(game.next().startsWith("omnisdk://reward?id=5"));
        shadow.getWebViewClient().shouldOverrideUrlLoading(null, "omnisdk://close");
        assertTrue(container.get().isFinishing());
        container.pause().stop().destroy();
        // The close URL finishes the container, and after destroy the binder's callback gets
        // onWebClose.
        assertEquals("closed", game.next());
    }
}
