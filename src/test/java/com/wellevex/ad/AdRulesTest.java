/*
 * Checks three conversions without starting the app: a WellevexAdSize turned into an AdMob AdSize,
 * AdMob and AppLovin MAX load errors turned into a WellevexAdError, and the house ads JSON parsed
 * into the DefaultAdItem list it keeps.
 */
package com.wellevex.ad;

import android.content.Context;

import com.applovin.mediation.MaxAdWaterfallInfo;
import com.applovin.mediation.MaxNetworkResponseInfo;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdapterResponseInfo;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.ResponseInfo;
import com.wellevex.ad.bean.WellevexAdError;
import com.wellevex.ad.bean.WellevexAdSize;
import com.wellevex.ad.custom.DefaultAdItem;
import com.wellevex.ad.platform.admob.utils.TransUtils;
import com.wellevex.ad.platform.max.utils.BeanUtils;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

/** The rules the ad jobs rest on: banner sizes, load errors as the game gets them, the house ads config. */
@RunWith(RobolectricTestRunner.class)
public class AdRulesTest {
    @Test
    public void bannerSizeFollowsTypeAndOrientation() {
        Context context = RuntimeEnvironment.getApplication();
        // The two-argument size is fixed and kept as is, 300 by 250.
        AdSize fixed = TransUtils.transAdSize(context, new WellevexAdSize(300, 250));
        assertEquals(300, fixed.getWidth());
        assertEquals(250, fixed.getHeight());
        // With a height of 0 and the values 1 and 2, the size is as wide as the 360 asked; 1 with
        // 3, or 2 with 0, give the very BANNER instance, as assertSame checks identity.
        AdSize adaptive = TransUtils.transAdSize(context, new WellevexAdSize(360, 0, 1, 2));
        assertEquals(360, adaptive.getWidth());
        assertSame(AdSize.BANNER, TransUtils.transAdSize(context, new WellevexAdSize(360, 0, 1, 3)));
        assertSame(AdSize.BANNER, TransUtils.transAdSize(context, new WellevexAdSize(360, 0, 2, 0)));
    }

    @Test
    public void loadErrorsCarryEachAdaptersCause() throws Exception {
        assertNull(TransUtils.transLoadAdError(null));
        // Without adapter responses, the error message itself becomes the response info.
        WellevexAdError plain = TransUtils.transLoadAdError(new LoadAdError(3, "No fill.", "d", new ResponseInfo(null)));
        assertEquals(3, plain.getCode());
        assertEquals("No fill.", plain.getCurrentResponseInfo());

        ResponseInfo info = new ResponseInfo(null);
        // The first adapter's error has a cause, and the JSON entry carries the cause's code 7 and
        // message rather than the outer 1; the second adapter, with no error, gets -1 and keeps
        // its class name as adSource.
        info.getAdapterResponses().add(new AdapterResponseInfo("a.One", new AdError(1, "outer", "d", new AdError(7, "timeout", "d"))));
        info.getAdapterResponses().add(new AdapterResponseInfo("a.Two", null));
        // With adapter responses, the response info is a JSON array with one object per adapter,
        // in order.
        JSONArray causes = new JSONArray(TransUtils.transLoadAdError(new LoadAdError(3, "No fill.", "d", info)).getCurrentResponseInfo());
        assertEquals(7, causes.getJSONObject(0).getInt("errorCode"));
        assertEquals("timeout", causes.getJSONObject(0).getString("desc"));
        assertEquals(-1, causes.getJSONObject(1).getInt("errorCode"));
        assertEquals("a.Two", causes.getJSONObject(1).getString("adSource"));

        // For MAX, no waterfall and an empty waterfall both leave just the message.
        assertEquals("No Fill", BeanUtils.getWellevexAdError(204, "No Fill", null).getCurrentResponseInfo());
        MaxAdWaterfallInfo waterfall = new MaxAdWaterfallInfo() {
            public String getName() { return "w"; }
            public String getTestName() { return "t"; }
            public List<MaxNetworkResponseInfo> getNetworkResponses() { return java.util.Collections.emptyList(); }
        };
        assertEquals("No Fill", BeanUtils.getWellevexAdError(204, "No Fill", waterfall).getCurrentResponseInfo());
    }

    @Test
    public void houseAdsConfigKeepsTheValidItems() {
        String config = "{\"a\": {\"level\": 2, \"jumpUrl\": {\"google\": \"com.example.a\"}, \"materials\": ["
                + "{\"materialPath\": \"p1\", \"closeDelay\": 0, \"materialId\": \"m1\"},"
                + "{\"materialPath\": \"p2\", \"closeDelay\": 8, \"materialId\": \"m2\"},"
                + "{\"materialPath\": \"p3\", \"materialId\": \"m3\"}]},"
                + " \"b\": {\"materials\": [{\"materialPath\": \"p\", \"closeDelay\": 5, \"materialId\": \"m\"}]},"
                + " \"c\": {\"jumpUrl\": {\"google\": \"com.example.c\"}, \"materials\": []}}";
        // b lacks a jumpUrl and c has an empty materials list, and neither survives the parse;
        // only a is kept.
        List<DefaultAdItem> items = DefaultAdItem.parseObjects(config, true);
        assertEquals(1, items.size());
        DefaultAdItem item = items.get(0);
        assertEquals("a", item.getUnitId());
        assertEquals(2, item.getLevel());
        assertEquals("the material without a countdown is dropped", 2, item.getMaterials().size());
        // The return value is ignored; the call is what turns m1's countdown of 0 into the
        // default, while m2's 8 is kept.
        item.isValid();
        assertEquals("a countdown of 0 becomes 15 s", 15, item.getMaterials().get(0).getCloseDelay());
        assertEquals(8, item.getMaterials().get(1).getCloseDelay());
        // Text that is not JSON gives null, not an empty list.
        assertNull(DefaultAdItem.parseObjects("not json", true));
    }
}
