/*
 * Exercises the static GooglePayUtilInterface calls the engine makes for Google Play billing and
 * reads back what they send to the engine, which UnityPlayer.messages records as
 * "Object|Method|payload" strings. Each test resets the GooglePayUtil singleton and the message
 * list, sets the billing client's static state (whether launched flows end paid, which key signs
 * purchases, the product catalogue) and then builds an activity. Setup, purchase flows and queries
 * finish on the main looper, so calls are followed by idling it before results are checked. One
 * RSA key pair ties the signer of purchases to the public key that Init is given for checking
 * them.
 */
package com.netease.uno;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.QueryPurchasesParams;
import com.android.billingclient.api.SkuDetailsParams;
import com.netease.uno.googlepayutil.IabHelper;
import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

/** Google Play payment as the engine drives it, through GooglePayUtilInterface. */
@RunWith(RobolectricTestRunner.class)
public class GooglePayUtilInterfaceTest {
    /**
     * Action of the purchase-update broadcast that GooglePayUtil is expected to listen for after
     * Init and to stop listening for on Destroy.
     */
    private static final String UPDATED = "com.android.vending.billing.PURCHASES_UPDATED";
    private static KeyPair appKey;
    private static String publicKey;
    private Activity activity;

    @BeforeClass
    public static void keys() throws Exception {
        // Generated once and shared by all tests: the private half signs purchases in the billing
        // client, and the public half, base64 of its X.509 encoding, is what Init checks
        // signatures against.
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(1024);
        appKey = generator.generateKeyPair();
        publicKey = Base64.getEncoder().encodeToString(appKey.getPublic().getEncoded());
    }

    @Before
    public void setUp() {
        // Clearing the singleton makes Init build a fresh GooglePayUtil for each test instead of
        // reusing the last test's helper.
        GooglePayUtil.sInst = null;
        // The message list is static and outlives each test, so it is emptied before every one.
        UnityPlayer.messages.clear();
        BillingClient.setPaid(false);
        BillingClient.setSigningKey(appKey.getPrivate());
        BillingClient.putProduct("gems_100", "inapp", "100 gems", "A bag of gems", 990000, "USD");
        BillingClient.putProduct("coins_5", "inapp", "5 coins", "A few coins", 4990000, "EUR");
        activity = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();
    }

    private void init() {
        GooglePayUtilInterface.Init(activity, publicKey);
        // Lets the billing setup callback run, then drops the setup's messages so assertions see
        // only what the test's own calls send.
        ShadowLooper.idleMainLooper();
        UnityPlayer.messages.clear();
    }

    private static List<String> sent(String method) {
        List<String> payloads = new ArrayList<>();
        for (String m : UnityPlayer.messages) {
            // The prefix "PaymentManager|" is 15 characters, so the search from index 15 finds the
            // pipe after the method name; for "PaymentManager|OnPaymentFail|{...}" that pipe is at
            // 28 and the payload starts at 29.
            if (m.startsWith("PaymentManager|" + method + "|")) payloads.add(m.substring(m.indexOf('|', 15) + 1));
        }
        return payloads;
    }

    @Test
    public void initSetsUpBillingAndListensForPurchaseUpdates() {
        init();
        IabHelper helper = GooglePayUtil.sInst.mHelper;
        // Setup must have completed and left a service in the helper.
        assertTrue(helper.mSetupDone);
        assertNotNull(helper.mService);
        assertTrue(shadowOf(activity.getApplication()).hasReceiverForIntent(new Intent(UPDATED)));
    }

    @Test
    public void payingBeforeSetupIsRefused() {
        // Without idling the looper, setup has not finished when paying, so the call is refused at
        // once with NotSetup, naming the player, and no flow starts.
        GooglePayUtilInterface.Init(activity, publicKey);
        GooglePayUtilInterface.DoPayAction("gems_100", "p1");
        assertEquals(Arrays.asList("PaymentManager|OnNotifyChangeMaskState|false",
                "PaymentManager|OnPaymentFail|{\"playerId\":\"p1\",\"productId\":\"gems_100\",\"error\":\"NotSetup\"}"),
                UnityPlayer.messages);
    }

    @Test
    public void unpaidOrWronglySignedPurchasesFail() {
        init();
        GooglePayUtilInterface.DoPayAction("gems_100", "p1");
        ShadowLooper.idleMainLooper();
        // An unpaid flow: the mask goes up, the failure arrives with an empty playerId, and the
        // mask comes down again.
        assertEquals(Arrays.asList("PaymentManager|OnNotifyChangeMaskState|true",
                "PaymentManager|OnPaymentFail|{\"playerId\":\"\",\"productId\":\"gems_100\",\"error\":\"PurchaseFail\"}",
                "PaymentManager|OnNotifyChangeMaskState|false"), UnityPlayer.messages);

        // Paid, but not signed with the app's key: the purchase check refuses it (and it stays owned).
        BillingClient.putProduct("shield", "inapp", "Shield", "A shield", 1990000, "USD");
        BillingClient.setPaid(true);
        BillingClient.setSigningKey(null);
        UnityPlayer.messages.clear();
        GooglePayUtilInterface.DoPayAction("shield", "p1");
        ShadowLooper.idleMainLooper();
        assertEquals(Collections.singletonList("{\"playerId\":\"p1\",\"productId\":\"shield\",\"error\":\"PurchaseFail\"}"),
                sent("OnPaymentFail"));
        assertTrue(sent("OnGoolePaySucc").isEmpty());
        // A refused purchase is not stored locally, so the lookup gives the empty string.
        assertEquals("", GooglePayUtilInterface.GetLocalPurchaseInfo("shield"));
    }

    @Test
    public void aPaidPurchaseIsSentStoredAndConsumed() throws Exception {
        init();
        BillingClient.setPaid(true);
        GooglePayUtilInterface.DoPayAction("gems_100", "p1");
        ShadowLooper.idleMainLooper();
        List<String> succ = sent("OnGoolePaySucc");
        assertEquals(1, succ.size());
        JSONObject data = new JSONObject(succ.get(0));
        assertEquals("p1", data.getString("playerId"));
        // originalJson holds the purchase's own JSON as a string, so it is parsed a second time to
        // reach productId.
        assertEquals("gems_100", new JSONObject(data.getString("originalJson")).getString("productId"));
        assertFalse(data.getString("signature").isEmpty());
        // isNotifyUser is true for a purchase made through DoPayAction; inventory deliveries below
        // carry false.
        assertTrue(data.getBoolean("isNotifyUser"));
        // The exact payload sent is also kept as local purchase info, found again by product id.
        assertEquals(succ.get(0), GooglePayUtilInterface.GetLocalPurchaseInfo("gems_100"));
        assertEquals("PaymentManager|OnNotifyChangeMaskState|false", UnityPlayer.messages.get(UnityPlayer.messages.size() - 1));

        // Consumed: the same product can be bought again.
        GooglePayUtilInterface.DoPayAction("gems_100", "p1");
        ShadowLooper.idleMainLooper();
        // sent reads the whole list, which was not cleared, so a count of two means the second
        // purchase went through as well.
        assertEquals(2, sent("OnGoolePaySucc").size());
    }

    @Test
    public void queryInventoryDetailSendsThePricesOfKnownProducts() {
        init();
        GooglePayUtilInterface.QueryInventoryDetail(new String[] {"gems_100", "coins_5", "unknown"});
        ShadowLooper.idleMainLooper();
        // Only known products are reported, keyed by id with currency and the configured amount
        // joined by a comma; the unknown id is left out, and the message goes to
        // PaymentHelperManager.
        assertEquals(Collections.singletonList("PaymentHelperManager|OnQueryInventoryDetail|"
                + "{\"gems_100\":\"USD,990000\",\"coins_5\":\"EUR,4990000\"}"), UnityPlayer.messages);
    }

    @Test
    public void queryAndConsumeInventoryDeliversEveryOwnedPurchase() throws Exception {
        // Both purchases exist before Init, so only the inventory query can deliver them; the
        // store is kept to check ownership afterwards.
        BillingClient store = buyOutsideTheGame("gems_100", "p7");
        buyOutsideTheGame("coins_5", "p8");
        init();
        GooglePayUtilInterface.QueryAndConsumeInventory(new String[] {"gems_100", "coins_5"});
        ShadowLooper.idleMainLooper();
        List<String> succ = sent("OnGoolePaySucc");
        assertEquals(2, succ.size());
        assertEquals(new HashSet<>(Arrays.asList("p7", "p8")), new HashSet<>(Arrays.asList(
                new JSONObject(succ.get(0)).getString("playerId"), new JSONObject(succ.get(1)).getString("playerId"))));
        assertFalse(new JSONObject(succ.get(0)).getBoolean("isNotifyUser"));
        List<String> owned = new ArrayList<>();
        store.queryPurchasesAsync(QueryPurchasesParams.newBuilder().setProductType("inapp").build(),
                (r, list) -> list.forEach(p -> owned.addAll(p.getProducts())));
        ShadowLooper.idleMainLooper();
        // Neither product is still owned, so both were consumed after delivery.
        assertFalse(owned.contains("gems_100") || owned.contains("coins_5"));
    }

    @Test
    public void localPurchaseInfoAndPaymentLock() {
        // Each stored entry is a raw string; the lookups below find it by the productId inside its
        // originalJson.
        String gems = "{\"playerId\":\"p1\",\"originalJson\":\"{\\\"productId\\\":\\\"gems_100\\\"}\"}";
        String coins = "{\"playerId\":\"p2\",\"originalJson\":\"{\\\"productId\\\":\\\"coins_5\\\"}\"}";
        // Written to the unoConfig preferences under LocalPurchaseInfo before Init, so the calls
        // below find them there.
        activity.getSharedPreferences("unoConfig", 0).edit()
                .putStringSet("LocalPurchaseInfo", new HashSet<>(Arrays.asList(gems, coins))).commit();
        init();
        assertEquals(gems, GooglePayUtilInterface.GetLocalPurchaseInfo("gems_100"));
        assertEquals("", GooglePayUtilInterface.GetLocalPurchaseInfo("other"));
        // Loading resends every stored entry as a success message.
        GooglePayUtilInterface.LoadLocalPurchaseInfo();
        assertEquals(new HashSet<>(Arrays.asList(gems, coins)), new HashSet<>(sent("OnGoolePaySucc")));
        GooglePayUtilInterface.RemoveLocalPurchaseInfo(gems);
        assertEquals("", GooglePayUtilInterface.GetLocalPurchaseInfo("gems_100"));
        assertEquals(coins, GooglePayUtilInterface.GetLocalPurchaseInfo("coins_5"));
        GooglePayUtilInterface.ClearAllLocalPurchaseInfo();
        assertEquals("", GooglePayUtilInterface.GetLocalPurchaseInfo("coins_5"));

        // A product with no lock reports the empty string; a lock holds the player id it was set
        // with and applies only to its own product.
        assertEquals("", GooglePayUtilInterface.GetPaymentLockStatus("gems_100"));
        GooglePayUtilInterface.SetPaymentLockStatus("gems_100", "p1");
        assertEquals("p1", GooglePayUtilInterface.GetPaymentLockStatus("gems_100"));
        assertEquals("", GooglePayUtilInterface.GetPaymentLockStatus("coins_5"));
    }

    @Test
    public void destroyWaitsForTheFlowInProgressAndThePurchaseIsDeliveredNextTime() throws Exception {
        init();
        BillingClient.setPaid(true);
        // Destroy runs while this flow is still pending on the looper.
        GooglePayUtilInterface.DoPayAction("gems_100", "p9");
        IabHelper helper = GooglePayUtil.sInst.mHelper;
        GooglePayUtilInterface.Destroy();
        // The receiver goes at once, but the helper stays set up until the pending work runs and
        // is only torn down after it.
        assertFalse(shadowOf(activity.getApplication()).hasReceiverForIntent(new Intent(UPDATED)));
        assertTrue(helper.mSetupDone);
        ShadowLooper.idleMainLooper();
        assertFalse(helper.mSetupDone);
        assertNull(helper.mService);
        // The flow that finished after Destroy is not delivered.
        assertTrue(sent("OnGoolePaySucc").isEmpty());

        init();
        GooglePayUtilInterface.QueryAndConsumeInventory(new String[] {"gems_100"});
        ShadowLooper.idleMainLooper();
        // The purchase stayed owned, so the next session's inventory query delivers it with its
        // player id.
        assertEquals("p9", new JSONObject(sent("OnGoolePaySucc").get(0)).getString("playerId"));
    }

    /** A purchase made while the game was not running (e.g. its consumption was cut off). */
    private BillingClient buyOutsideTheGame(String sku, String payload) {
        BillingClient.setPaid(true);
        // A separate client whose listener ignores updates, so nothing in the game sees this
        // purchase when it is made.
        BillingClient store = BillingClient.newBuilder(activity).setListener((r, l) -> { }).build();
        store.startConnection(new BillingClientStateListener() {
            public void onBillingSetupFinished(BillingResult r) {
                store.querySkuDetailsAsync(SkuDetailsParams.newBuilder().setType("inapp").setSkusList(Collections.singletonList(sku)).build(),
                        (r2, details) -> store.launchBillingFlow(activity, BillingFlowParams.newBuilder()
                                .setSkuDetails(details.get(0)).setObfuscatedAccountId(payload).build()));
            }

            public void onBillingServiceDisconnected() {
            }
        });
        ShadowLooper.idleMainLooper();
        // Paid mode is switched off again so later flows in the test start unpaid.
        BillingClient.setPaid(false);
        return store;
    }
}
