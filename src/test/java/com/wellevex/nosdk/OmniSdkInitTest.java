/*
 * Drives OmniSdkApiManager.init the way a game activity would, and checks the results against the
 * backend routes the test serves. The server config must land in SdkConfigHolder and AppDataStore.
 * The init request body must carry the udid and the checkAge flag. A refused request is retried
 * and then answered from a cached config, and a second init or a null activity is refused with a
 * code. Each test edits the server's game config in place and reads init's outcome through the
 * shared callback; tearDown exits the SDK and restores the config, so every test starts
 * uninitialized from the same server state.
 */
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
import com.wellevex.nosdk.config.GameConfig;
import com.wellevex.nosdk.config.SdkConfigHolder;
import com.wellevex.nosdk.data.AppDataStore;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import org.json.JSONObject;

import server.BackendServer;
import server.NosdkRoutes;

/** SDK init as the engine calls it, against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class OmniSdkInitTest {
    /**
     * Collects each init outcome as "success" or "code message"; init clears the list and reads
     * only its first entry.
     */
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
    private JSONObject config;
    private String savedConfig;

    @Before
    public void setUp() throws Exception {
        TestApp.start();
        // setup() takes the activity through create, start and resume, so init is handed a live
        // activity.
        game = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();
        // A live reference to the server's config for game 1001: puts and removes made here change
        // what the server returns.
        config = NosdkRoutes.game(1001).config;
        // Saved as text, so the restore in tearDown starts from a deep copy that later edits to
        // nested objects cannot reach.
        savedConfig = config.toString();
    }

    @After
    public void tearDown() throws Exception {
        // Without this, the next test's init would be refused with 10002 because the SDK is still
        // initialized.
        OmniSdkApiManager.getInstance().exitSdk();
        // The optimized-init switch is global, so it is turned off here to keep it from leaking
        // out of the test that enables it.
        GameConfig.INSTANCE.setEnableInitOptimize(false);
        // The server's game config is shared by the tests: put back what a test changed.
        List<String> keys = new ArrayList<>();
        // The keys are copied out first, so no key is removed while the object's own key iterator
        // is still in use.
        config.keys().forEachRemaining(keys::add);
        // The object is emptied and refilled in place rather than replaced, because the server
        // keeps this same instance.
        for (String key : keys) config.remove(key);
        JSONObject saved = new JSONObject(savedConfig);
        for (Iterator<String> it = saved.keys(); it.hasNext(); ) {
            String key = it.next();
            config.put(key, saved.get(key));
        }
    }

    /**
     * Blocks until the callback reports and returns the first result; if no callback comes, await
     * returns false and the assertion fails.
     */
    private String init(String gameKey) throws Exception {
        results.clear();
        OmniSdkApiManager.getInstance().init(game, "1001", gameKey, callback);
        assertTrue(TestApp.await(() -> !results.isEmpty()));
        return results.get(0);
    }

    /**
     * Keeps only the /login/init/info calls and parses the body of the last one; get throws if no
     * init call was recorded.
     */
    private JSONObject lastInitBody() throws Exception {
        List<BackendServer.Call> calls = BackendServer.calls();
        calls.removeIf(c -> !c.path.endsWith("/login/init/info"));
        return new JSONObject(calls.get(calls.size() - 1).text());
    }

    /**
     * Taking this count before and after an init gives the number of init requests that one init
     * sent.
     */
    private long initCalls() {
        return BackendServer.calls().stream().filter(c -> c.path.endsWith("/login/init/info")).count();
    }

    @Test
    public void initAppliesTheServerConfigAndCreatesTheManagers() throws Exception {
        // Known values are set here, so the holder getters below are checked against something the
        // test chose.
        config.put("storeIntercept", 1).put("lawRegion", 4).put("webPay", new JSONObject().put("isOpen", true));
        assertEquals("success", init("uno-test-key-001"));
        assertTrue(OmniSdkApiManager.getInstance().isSdkInitialized());
        // The values the readers read, under the holder's names.
        SdkConfigHolder holder = SdkConfigHolder.INSTANCE;
        assertEquals(LoginModeType.fromCode(config.getInt("loginType")), holder.getLoginMode());
        assertEquals(4, holder.getLawRegion());
        assertEquals(1, holder.getDoNotSellSwitch());
        assertEquals(config.getInt("childProtection"), holder.getChildProtection());
        assertEquals(1, holder.getFlag());
        assertEquals(config.getString("group"), holder.getGroup());
        assertEquals(config.getString("serverVersion"), holder.getServerVersion());
        assertEquals(config.getInt("privacyRequestSwitch"), holder.getPrivacyRequestSwitch());
        assertTrue(holder.getPayConfig().isOpen());
        assertEquals(1, holder.getAllowSellConfig().getShowAllowSellSwitch());
        // Higher server priority first: Google Play (5) leads.
        assertEquals(ChannelType.LOGIN_GOOGLE_PLAY, holder.getLoginChannels().get(0).getChannel());
        assertEquals(config.getJSONArray("ageInfo").length(), holder.getAgeInfo().size());
        // Geo-IP saved, and the server init sent once the udid was known.
        assertEquals("US", AppDataStore.getInstance().getCountry());
        // The udid sent must equal the stored one and be non-empty, which shows that the request
        // waited for the udid.
        assertEquals(AppDataStore.getInstance().getUdid(), lastInitBody().getString("udid"));
        assertTrue(lastInitBody().getString("udid").length() > 0);
        assertTrue(AppDataStore.getInstance().getInitConfig().contains("loginChannels"));
        assertEquals("10002 Has already initialize SDK!", init("uno-test-key-001"));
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
        // Even with a null activity, init answers through the callback, with code 10000.
        OmniSdkApiManager.getInstance().init(null, "1001", "uno-test-key-001", callback);
        assertTrue(TestApp.await(() -> !results.isEmpty()));
        assertEquals("10000 Game MainActivity can not be null!", results.get(0));
    }

    @Test
    public void aFailingServerIsRetriedThreeTimesThenTheCachedConfigServes() throws Exception {
        // An empty cached config leaves nothing to fall back on, so the server's refusal reaches
        // the game.
        AppDataStore.getInstance().setInitConfig("");
        long before = initCalls();
        // A wrong key: the server refuses the signature every time.
        assertEquals("1001 Sign error", init("wrong-key"));
        // Four requests: the first try plus three retries, all refused.
        assertEquals(4, initCalls() - before);
        OmniSdkApiManager.getInstance().exitSdk();

        // A successful init stores the server config, which gives the next init a cache.
        assertEquals("success", init("uno-test-key-001"));
        OmniSdkApiManager.getInstance().exitSdk();
        before = initCalls();
        // The same wrong key now succeeds after one request, because the first refusal is answered
        // from the cache without retries.
        assertEquals("success", init("wrong-key"));
        assertEquals(1, initCalls() - before);
        // The group comes from the cached config.
        assertEquals("game-1001", SdkConfigHolder.INSTANCE.getGroup());
    }

    @Test
    public void theAgeCheckIsAskedUntilTheServerSendsNoAgeTiers() throws Exception {
        // With ageInfo gone from the reply, the SDK records that the next init need not ask for
        // the age check.
        config.remove("ageInfo");
        assertEquals("success", init("uno-test-key-001"));
        assertTrue(lastInitBody().getBoolean("checkAge"));
        OmniSdkApiManager.getInstance().exitSdk();
        assertEquals("success", init("uno-test-key-001"));
        // After a reply without age tiers, the next request, sent after exitSdk, carries checkAge
        // false.
        assertEquals(false, lastInitBody().getBoolean("checkAge"));
    }

    @Test
    public void aLimitedServiceReadsThePayStoreCountryAfterInit() throws Exception {
        config.put("isLimitService", 1);
        assertEquals("success", init("uno-test-key-001"));
        assertEquals(1, SdkConfigHolder.INSTANCE.getVersionCode());
        // The country arrives after the init callback, so it is awaited; the holder exposes it
        // through getToken.
        assertTrue(TestApp.await(() -> "US".equals(SdkConfigHolder.INSTANCE.getToken())));
    }

    @Test
    public void theOptimizedInitRetriesWithoutACacheAndAsksOnceWithOne() throws Exception {
        // The same sequence as the unoptimized test: with no cache it still makes 1 + 3 = 4
        // requests, and with a cache it makes one.
        OmniSdkApiManager.getInstance().enableInitOptimize();
        AppDataStore.getInstance().setInitConfig("");
        long before = initCalls();
        assertEquals("1001 Sign error", init("wrong-key"));
        assertEquals(4, initCalls() - before);
        OmniSdkApiManager.getInstance().exitSdk();

        assertEquals("success", init("uno-test-key-001"));
        OmniSdkApiManager.getInstance().exitSdk();
        before = initCalls();
        assertEquals("success", init("wrong-key"));
        assertEquals(1, initCalls() - before);
    }
}
