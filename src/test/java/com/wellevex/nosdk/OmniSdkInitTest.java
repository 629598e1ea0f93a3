package com.wellevex.nosdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Bundle;

import com.unity3d.player.UnityPlayerActivity;
import com.wellevex.common.TestApp;
import com.wellevex.nosdk.bean.LoginModeType;
import com.wellevex.nosdk.bean.PaymentParams;
import com.wellevex.nosdk.callback.SdkInitCallback;
import com.wellevex.nosdk.callback.SdkPaymentCallback;
import com.wellevex.nosdk.channel.ChannelType;
import com.wellevex.nosdk.config.SdkConfigHolder;
import com.wellevex.nosdk.data.AppDataStore;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import org.json.JSONObject;

import server.BackendServer;
import server.NosdkRoutes;

/** SDK init as the engine calls it, against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class OmniSdkInitTest {
    private final List<String> results = new ArrayList<>();
    private final SdkInitCallback callback = new SdkInitCallback() {
        @Override
        public void onSuccess() {
            results.add("success");
        }

        @Override
        public void onFailure(int code, String msg) {
            results.add(code + " " + msg);
        }
    };
    private Activity game;

    @Before
    public void setUp() throws Exception {
        TestApp.start();
        game = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();
    }

    @After
    public void tearDown() {
        OmniSdkApiManager.getInstance().exitSdk();
    }

    private String init(String gameKey) throws Exception {
        results.clear();
        OmniSdkApiManager.getInstance().init(game, "1001", gameKey, callback);
        assertTrue(TestApp.await(() -> !results.isEmpty()));
        return results.get(0);
    }

    private JSONObject lastInitBody() throws Exception {
        List<BackendServer.Call> calls = BackendServer.calls();
        calls.removeIf(c -> !c.path.endsWith("/login/init/info"));
        return new JSONObject(calls.get(calls.size() - 1).text());
    }

    private long initCalls() {
        return BackendServer.calls().stream().filter(c -> c.path.endsWith("/login/init/info")).count();
    }

    @Test
    public void initAppliesTheServerConfigAndCreatesTheManagers() throws Exception {
        JSONObject config = NosdkRoutes.game(1001).config;
        config.put("storeIntercept", 1).put("lawRegion", 4).put("webPay", new JSONObject().put("isOpen", true));
        assertEquals("success", init("uno-test-key-0001"));
        assertTrue(OmniSdkApiManager.getInstance().isSdkInitialized());
        // The values the readers read, under the holder's names.
        SdkConfigHolder holder = SdkConfigHolder.INSTANCE;
        assertEquals(LoginModeType.fromCode(config.getInt("loginType")), holder.getUserInfo());
        assertEquals(4, holder.getPayStatus());
        assertEquals(1, holder.getMode());
        assertEquals(config.getInt("childProtection"), holder.getCount());
        assertEquals(1, holder.getFlag());
        assertEquals(config.getString("group"), holder.getAppId());
        assertEquals(config.getString("serverVersion"), holder.getSessionId());
        assertEquals(config.getInt("privacyRequestSwitch"), holder.getTimeout());
        assertTrue(holder.getPayConfig().isOpen());
        assertEquals(1, holder.getSdkConfig().getShowAllowSellSwitch());
        // Higher server priority first: Google Play (5) leads.
        assertEquals(ChannelType.LOGIN_GOOGLE_PLAY, holder.getLoginChannels().get(0).getChannel());
        assertEquals(config.getJSONArray("ageInfo").length(), holder.getChannelList().size());
        assertEquals("US", AppDataStore.getInstance().getCountry());
        assertTrue(AppDataStore.getInstance().getInitConfig().contains("loginChannels"));
        assertEquals("10002 Has already initialize SDK!", init("uno-test-key-0001"));
        // The payment and login managers exist: pay asks for a login (10011), not for init (10001).
        results.clear();
        OmniSdkApiManager.getInstance().pay(PaymentParams.newBuilder().setGoodsId(1L).setExtInfo("order-1").build(), new SdkPaymentCallback() {
            @Override
            public void onPaymentSuccess(Bundle data) {
                results.add("paid");
            }

            @Override
            public void onPaymentFailure(Bundle data, int code, String msg) {
                results.add(String.valueOf(code));
            }
        });
        assertTrue(TestApp.await(() -> !results.isEmpty()));
        assertEquals("10011", results.get(0));
    }

    @Test
    public void initRefusesANullActivity() throws Exception {
        results.clear();
        OmniSdkApiManager.getInstance().init(null, "1001", "uno-test-key-0001", callback);
        assertTrue(TestApp.await(() -> !results.isEmpty()));
        assertEquals("10000 Game MainActivity can not be null!", results.get(0));
    }

    @Test
    public void aFailingServerIsRetriedThreeTimesThenTheCachedConfigServes() throws Exception {
        AppDataStore.getInstance().setInitConfig("");
        long before = initCalls();
        // A wrong key: the server refuses the signature every time.
        assertEquals("1001 Sign error", init("wrong-key"));
        assertEquals(4, initCalls() - before);
        OmniSdkApiManager.getInstance().exitSdk();

        assertEquals("success", init("uno-test-key-0001"));
        OmniSdkApiManager.getInstance().exitSdk();
        before = initCalls();
        assertEquals("success", init("wrong-key"));
        assertEquals(1, initCalls() - before);
        assertEquals("game-1001", SdkConfigHolder.INSTANCE.getAppId());
    }

    @Test
    public void theAgeCheckIsAskedUntilTheServerSendsNoAgeTiers() throws Exception {
        JSONObject config = NosdkRoutes.game(1001).config;
        Object ages = config.remove("ageInfo");
        try {
            assertEquals("success", init("uno-test-key-0001"));
            assertTrue(lastInitBody().getBoolean("checkAge"));
            OmniSdkApiManager.getInstance().exitSdk();
            assertEquals("success", init("uno-test-key-0001"));
            assertEquals(false, lastInitBody().getBoolean("checkAge"));
        } finally {
            config.put("ageInfo", ages);
        }
    }

    @Test
    public void aLimitedServiceReadsThePayStoreCountryAfterInit() throws Exception {
        JSONObject config = NosdkRoutes.game(1001).config;
        config.put("isLimitService", 1);
        try {
            assertEquals("success", init("uno-test-key-0001"));
            assertEquals(1, SdkConfigHolder.INSTANCE.getVersionCode());
            assertTrue(TestApp.await(() -> "US".equals(SdkConfigHolder.INSTANCE.getToken())));
        } finally {
            config.put("isLimitService", 0);
        }
    }
}
