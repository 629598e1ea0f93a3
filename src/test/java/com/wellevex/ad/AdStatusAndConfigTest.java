/*
 * Drives one interstitial unit through the facade's load status codes, then feeds
 * ResponseBean.format server envelopes built here. An envelope is JSON with a for the API path, c
 * for the code, d for the message and r for the result. For the startup config API, the result is
 * AES-CBC text under the game key, Base64 encoded, with its ends exchanged by swap.
 */
package com.wellevex.ad;

import android.app.Activity;
import android.os.Looper;
import android.util.Base64;

import com.wellevex.ad.bean.InitParams;
import com.wellevex.ad.net.ResponseBean;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;
import java.util.Collections;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The load status codes, and the decoding of the server's answers. */
@RunWith(RobolectricTestRunner.class)
public class AdStatusAndConfigTest {
    @Test
    public void loadStatusIsNotLoadedLoadingLoaded() throws Exception {
        Activity activity = AdEvents.start();
        WellevexAdSdk sdk = WellevexAdSdk.getInstance();
        // 2 is not loaded, 3 loading and 1 loaded, as the asserts below meet them in that order.
        assertEquals("before init", 2, sdk.getAdLoadedStatus(activity, "status-int", 1));
        AdEvents events = new AdEvents();
        sdk.init(activity, new InitParams(), events);
        assertTrue(events.await("init "));
        // No interstitial listener is set yet, so this load does not start and the status stays 2.
        sdk.loadInterstitialAd(activity, Collections.singletonList("status-int"));
        assertEquals("no load without a listener", 2, sdk.getAdLoadedStatus(activity, "status-int", 1));

        sdk.setInterstitialAdListener(events);
        sdk.loadInterstitialAd(activity, Collections.singletonList("status-int"));
        // Main looper tasks run one at a time, at most 20, so the loading state 3 is caught before
        // the load completes.
        for (int i = 0; i < 20 && sdk.getAdLoadedStatus(activity, "status-int", 1) == 2; i++) {
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
        assertEquals(3, sdk.getAdLoadedStatus(activity, "status-int", 1));
        assertTrue(events.await("loaded status-int"));
        assertEquals(1, sdk.getAdLoadedStatus(activity, "status-int", 1));
        // The one-argument getAdLoadedStatus gives the same 1 without an activity or an ad type.
        assertEquals(1, sdk.getAdLoadedStatus("status-int"));
        // The last argument is the ad type asked, 1 interstitial and 2 rewarded; a loaded
        // interstitial asked as rewarded reads 2.
        assertEquals("asked as a rewarded unit", 2, sdk.getAdLoadedStatus(activity, "status-int", 2));
        // Showing a unit that was never loaded reports show failed with that unit id.
        sdk.showInterstitialAd(activity, "status-unknown");
        assertTrue(events.await("show failed status-unknown"));
    }

    @Test
    public void startupConfigIsDecodedWithTheGameKeyOnly() throws Exception {
        AdEvents.start();
        String config = "{\"mediationConf\":{\"Max\":{\"resultGroup\":\"r2\"}}}";
        ResponseBean bean = ResponseBean.Companion.format(envelope("access/ads/startupConfig", encode(AdEvents.GAME_KEY, config)));
        assertTrue(bean.isSuccess());
        assertEquals("r2", bean.getData().getJSONObject("mediationConf").getJSONObject("Max").getString("resultGroup"));

        // A config encrypted under another 16-byte key still parses as success, but its data comes
        // back null.
        ResponseBean otherKey = ResponseBean.Companion.format(envelope("access/ads/startupConfig", encode("fedcba9876543210", config)));
        assertTrue(otherKey.isSuccess());
        assertNull(otherKey.getData());

        // For other APIs, the result is taken as plain JSON.
        assertEquals("{}", ResponseBean.Companion.format(envelope("access/ads/info", "{}")).getData().toString());
        // A nonzero c marks the bean as failed and leaves its data null.
        ResponseBean failed = ResponseBean.Companion.format("{\"a\": \"access/ads/info\", \"c\": 220000, \"d\": \"no record\", \"r\": \"{}\"}");
        assertFalse(failed.isSuccess());
        assertNull(failed.getData());
        // Text that is not JSON gives a failed bean rather than an exception.
        assertFalse(ResponseBean.Companion.format("not json").isSuccess());
    }

    private static String envelope(String api, String result) throws Exception {
        return new JSONObject().put("a", api).put("c", 0).put("d", "success").put("r", result).toString();
    }

    private static String encode(String key, String text) throws Exception {
        // The key bytes serve as both AES key and IV, so the key must be 16, 24 or 32 bytes long;
        // GAME_KEY has 16.
        byte[] seed = key.getBytes(StandardCharsets.UTF_8);
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(seed, "AES"), new IvParameterSpec(seed));
        // NO_WRAP keeps the Base64 on one line, so swap moves the real first and last characters
        // and not a line break.
        String base64 = Base64.encodeToString(cipher.doFinal(text.getBytes(StandardCharsets.UTF_8)), Base64.NO_WRAP);
        return swap(base64);
    }

    /** The first 8 characters swapped with the last 8, as the server sends them. */
    private static String swap(String text) {
        // Each of the first 8 characters trades places with its mirror from the end, so for 24
        // letters A to X the text starts with XWVUTSRQ and ends with HGFEDCBA. Text under 8
        // characters throws, and under 16 the halves overlap; one AES block already gives 24
        // characters.
        char[] chars = text.toCharArray();
        for (int i = 0; i < 8; i++) {
            char head = chars[i];
            chars[i] = chars[chars.length - 1 - i];
            chars[chars.length - 1 - i] = head;
        }
        return new String(chars);
    }
}
