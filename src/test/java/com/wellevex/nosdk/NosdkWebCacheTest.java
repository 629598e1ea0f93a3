/*
 * Checks the offline web cache end to end. The preload call fetches a page's config and resources
 * from the test backend, and interceptRequest then answers the page's resource requests from the
 * cache. A version newly published on the server is fetched by one background check and is served
 * only after the next check. Clearing the page's resource makes later lookups miss.
 */
package com.wellevex.nosdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.webkit.WebResourceResponse;

import com.wellevex.common.TestApp;
import com.wellevex.common.utils.SecurityUtils;
import com.wellevex.nosdk.callback.OnSdkCallback;
import com.wellevex.nosdk.utils.UrlParamStripper;
import com.wellevex.nosdk.web.cache.OmniWebResourceManager;
import com.wellevex.nosdk.web.cache.PreloadConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import server.NosdkWebRoutes;

/** A web page's offline resources: preloaded from its config, served to the page, updated, cleared. */
@RunWith(RobolectricTestRunner.class)
public class NosdkWebCacheTest {

    /**
     * Builds the cache key from the MD5 of the page URL with its query and fragment removed, asks
     * the manager for the resource, and returns the body as UTF-8 text, or null when nothing is
     * cached for it.
     */
    private static String served(String page, String resource) throws Exception {
        String md5 = SecurityUtils.MD5(UrlParamStripper.Companion.stripUrlQueryAndFragment(page));
        WebResourceResponse response = OmniWebResourceManager.INSTANCE.interceptRequest(md5, page, resource);
        return response == null ? null : new String(response.getData().readAllBytes(), StandardCharsets.UTF_8);
    }

    @Test
    public void aPreloadedPageIsServedFromTheCacheUntilItIsUpdatedOrCleared() throws Exception {
        Context app = TestApp.start();
        String base = System.getProperty("backend.url") + "/web.platform.example/shop/";
        List<String> results = new ArrayList<>();
        // The callback writes either success or the code and message, so the await below finishes
        // on either outcome.
        OmniSdkApiManager.getInstance().preloadOmniWebResource(app, base + "config.json", new OnSdkCallback<PreloadConfig>() {
            @Override
            public void onSuccess(PreloadConfig data) {
                results.add("success");
            }

            @Override
            public void onFailed(int code, String msg) {
                results.add(code + " " + msg);
            }
        });
        assertTrue(TestApp.await(() -> !results.isEmpty()));
        assertEquals("success", results.get(0));
        String page = base + "index.html";
        // The request with ?v=1 is still answered from the cached app.js, while missing.js, which
        // the config did not list, gets null.
        assertEquals("document.title = 'shop 1';", served(page, base + "app.js?v=1"));
        assertNull(served(page, base + "missing.js"));

        // A new version on the server is fetched in the background and served from the next check.
        NosdkWebRoutes.publishWeb("shop");
        // get() blocks until the background check finishes, so each assertion sees the cache state
        // after that check.
        OmniWebResourceManager.INSTANCE.checkAndUpdateAsync(app, page).get();
        assertEquals("document.title = 'shop 1';", served(page, base + "app.js"));
        OmniWebResourceManager.INSTANCE.checkAndUpdateAsync(app, page).get();
        assertEquals("document.title = 'shop 2';", served(page, base + "app.js"));

        // After the clear, the same request misses, so a page would have nothing offline.
        OmniSdkApiManager.getInstance().clearWebViewResource(app, page, false);
        assertNull(served(page, base + "app.js"));
    }
}
