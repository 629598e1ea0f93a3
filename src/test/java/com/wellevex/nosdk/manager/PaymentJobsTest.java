/*
 * Runs OmniSdkApiManager's payment calls after init and a guest login, and checks each outcome in
 * three places: the callback bundle or error string, the local order row, and the backend's order
 * record. Every callback pushes into one results list, which next() consumes in arrival order. The
 * payment callback also keeps the last failure bundle, so a test can read the failed order's id.
 * Each test sets store behaviour through static product tables and paid flags, and
 * verifyUnreachable and NosdkRoutes.register switch the verify route off and on.
 */
package com.wellevex.nosdk.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.SkuDetails;
import com.netease.uno.UnoActivity;
import com.wellevex.common.TestApp;
import com.wellevex.nosdk.NosdkGame;
import com.wellevex.nosdk.OmniSdkApiManager;
import com.wellevex.nosdk.bean.PaymentParams;
import com.wellevex.nosdk.bean.ProductInfo;
import com.wellevex.nosdk.bean.QueryOrderInfo;
import com.wellevex.nosdk.bean.User;
import com.wellevex.nosdk.callback.OnQueryProductInfoCallback;
import com.wellevex.nosdk.callback.OnSdkCallback;
import com.wellevex.nosdk.callback.SdkLoginCallback;
import com.wellevex.nosdk.callback.SdkPaymentCallback;
import com.wellevex.nosdk.channel.ChannelType;
import com.wellevex.nosdk.constants.LocalOrderStatusCode;
import com.wellevex.nosdk.data.database.DatabaseHolder;
import com.wellevex.nosdk.web.activity.OmniWebActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import server.NosdkPayRoutes;
import server.NosdkRoutes;

/** The payment jobs as the engine calls them, after init and a guest login, against the stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class PaymentJobsTest {
    /**
     * One first-in, first-out queue for every callback, so each test reads one result at a time
     * through next().
     */
    private final List<Object> results = new ArrayList<>();
    private final SdkPaymentCallback payCallback = new SdkPaymentCallback() {
        @Override
        public void onPaymentSuccess(Bundle data) {
            results.add(data);
        }

        @Override
        public void onPaymentFailure(Bundle data, int code, String msg) {
            // Set before the result is queued, so once next() returns a failure message, failed
            // already holds its bundle.
            failed = data;
            results.add(code + " " + msg);
        }
    };
    private Bundle failed;
    private final OnQueryProductInfoCallback products = new OnQueryProductInfoCallback() {
        @Override
        public void onSuccess(List<ProductInfo> list) {
            results.addAll(list);
        }

        @Override
        public void onFailure(int code, String msg) {
            results.add(code + " " + msg);
        }
    };
    private final OnSdkCallback<Object> sdkCallback = new OnSdkCallback<Object>() {
        @Override
        public void onSuccess(Object data) {
            results.add(data);
        }

        @Override
        public void onFailed(int code, String msg) {
            results.add(code + " " + msg);
        }
    };
    private Activity game;
    private OmniSdkApiManager sdk;

    @Before
    public void setUp() throws Exception {
        game = NosdkGame.start().activity;
        sdk = OmniSdkApiManager.getInstance();
        // Prices are in millionths of the currency: 990000 is 0.99 USD and 4990000 is 4.99.
        BillingClient.putProduct("uno_coins_100", BillingClient.ProductType.INAPP, "100 coins", "A bag", 990000, "USD");
        BillingClient.putProduct("uno_coins_550", BillingClient.ProductType.INAPP, "550 coins", "A chest", 4990000, "USD");
        BillingClient.putProduct("uno_vip_monthly", BillingClient.ProductType.SUBS, "VIP", "Monthly", 2990000, "USD");
        // Every test starts logged in, so payment calls are not refused for a missing login.
        login();
    }

    @After
    public void tearDown() {
        // The paid flag and pay channel are global state, reset so the next test starts with an
        // unpaid store on the default billing channel.
        BillingClient.setPaid(false);
        sdk.setPayChannel(ChannelType.PAY_GOOGLE_BILLING);
        com.wellevex.nosdk.config.GameConfig.INSTANCE.setUseGameDefinePrivacy(false);
        sdk.exitSdk();
    }

    private Intent nextPage() throws Exception {
        org.robolectric.shadows.ShadowApplication app = org.robolectric.Shadows.shadowOf(RuntimeEnvironment.getApplication());
        // peek waits without consuming; getNextStartedActivity then pops that intent, so the next
        // call sees the next start.
        assertTrue(TestApp.await(() -> app.peekNextStartedActivity() != null));
        return app.getNextStartedActivity();
    }

    /** A guest login; the game shows its own privacy view, so no SDK dialog waits for a tap. */
    private void login() throws Exception {
        sdk.useGameDefinePrivacy();
        sdk.login(ChannelType.LOGIN_GUEST, new SdkLoginCallback() {
            @Override
            public void onSuccess(User user) {
                results.add(user);
            }

            @Override
            public void onFailure(int code, String msg) {
                results.add(code + " " + msg);
            }
        });
        // The guest login's User must be the first result; an error string here fails setup.
        assertTrue(next() instanceof User);
    }

    private Object next() throws Exception {
        // Blocks until any callback adds something, then removes the oldest entry.
        assertTrue(TestApp.await(() -> !results.isEmpty()));
        return results.remove(0);
    }

    private static PaymentParams goods(long id) {
        // The ext info is "ext-" plus the id, which paid bundles echo back (goods 1 gives
        // "ext-1").
        return PaymentParams.newBuilder().setGoodsId(id).setExtInfo("ext-" + id).build();
    }

    /** An order's row in omni_sdk.db: "state notified", or null. */
    static String order(String sn) {
        // Queries through the database's open helper by order id; try-with-resources closes the
        // cursor, and a missing row gives null so callers can wait for it.
        try (Cursor c = DatabaseHolder.INSTANCE.getDatabase().getOpenHelper().getWritableDatabase().query(
                "SELECT order_state, notify_order_state_to_backend FROM order_table WHERE order_id = ?", new Object[]{sn})) {
            // Example: state 3 with notice flag 1 reads "3 1".
            return c.moveToNext() ? c.getInt(0) + " " + c.getInt(1) : null;
        }
    }

    @Test
    public void payEndsCancelledWhileTheStoreAnswersUnpaidAndPaidWhenATestPays() throws Exception {
        sdk.pay(goods(1), payCallback);
        // With the store's paid flag off, the purchase ends as a user cancel, reported as 10009
        // with the store's code and message.
        assertEquals("10009 Cancel pay, code:1,msg:User canceled.", next());
        String cancelled = failed.getString(SdkPaymentCallback.KEY_SDK_ORDER_ID);
        // Awaited because the notice to the backend completes after the callback; the flag reads 1
        // once the backend has taken it.
        assertTrue(TestApp.await(() -> "0 1".equals(order(cancelled))));
        assertEquals("2", NosdkPayRoutes.order(cancelled).getString("code"));

        BillingClient.setPaid(true);
        sdk.pay(goods(1), payCallback);
        Bundle paid = (Bundle) next();
        String sn = paid.getString(SdkPaymentCallback.KEY_SDK_ORDER_ID);
        // The server status and the local row "3 1" both show the finished order.
        assertEquals(7, NosdkPayRoutes.order(sn).getInt("status"));
        assertEquals("3 1", order(sn));
        assertEquals("uno_coins_100", paid.getString(SdkPaymentCallback.KEY_PAY_CHANNEL_PRODUCT_ID));
        // KEY_PRICE keeps millionths while KEY_STORE_PRICE is the decimal string: 990000 becomes
        // "0.99".
        assertEquals(990000, paid.getLong(SdkPaymentCallback.KEY_PRICE));
        assertEquals("0.99", paid.getString(SdkPaymentCallback.KEY_STORE_PRICE));
        assertEquals("USD", paid.getString(SdkPaymentCallback.KEY_PRICE_CURRENCY_CODE));
        assertEquals("ext-1", paid.getString(SdkPaymentCallback.KEY_GAME_EXT_INFO));
        assertEquals("1", paid.getString(SdkPaymentCallback.KEY_GOODS_ID));
        assertEquals(8, paid.getInt(SdkPaymentCallback.KEY_PAY_CHANNEL_ID));
        assertEquals(NosdkPayRoutes.order(sn).getString("aid"), paid.getString(SdkPaymentCallback.KEY_ACCOUNT_ID));
        // Consumed: the same product can be bought again.
        sdk.pay(goods(1), payCallback);
        assertTrue(next() instanceof Bundle);
    }

    @Test
    public void paySubEndsCancelledUnpaidAndVerifiedWhenPaid() throws Exception {
        // Goods 3 is the subscription uno_vip_monthly; its failure message has a "pay channel
        // fail" prefix that a one-time pay lacks.
        sdk.paySub(goods(3), payCallback);
        assertEquals("10009 pay channel fail, Cancel pay, code:1,msg:User canceled.", next());
        BillingClient.setPaid(true);
        sdk.paySub(goods(3), payCallback);
        Bundle paid = (Bundle) next();
        assertEquals("uno_vip", paid.getString(SdkPaymentCallback.KEY_PAY_CHANNEL_GROUP_ID));
        assertEquals(7, NosdkPayRoutes.order(paid.getString(SdkPaymentCallback.KEY_SDK_ORDER_ID)).getInt("status"));
    }

    @Test
    public void productAndOrderQueries() throws Exception {
        // Both products come through one onSuccess, and their order is not fixed, so the one with
        // goods id 1 is picked out.
        sdk.queryProductInfo(new int[]{1, 2}, products);
        ProductInfo first = (ProductInfo) next();
        ProductInfo second = (ProductInfo) next();
        if (first.getGoodsID() != 1) first = second;
        assertEquals("uno_coins_100", first.getProductID());
        assertEquals(990000, first.getStorePrice());
        assertEquals("100 coins", first.getTitle());
        assertEquals("$0.99", first.getSymbolPrice());

        // Subscription and web-store queries answer with a JSON string whose data array holds the
        // products.
        sdk.querySubProductInfo(new int[]{3}, data -> results.add(data));
        JSONObject sub = new JSONObject((String) next()).getJSONArray("data").getJSONObject(0);
        assertEquals("uno_vip_monthly", sub.getString("productID"));
        assertEquals("$2.99", sub.getString("symbolPrice"));
        sdk.query3ppProductInfo(new int[]{1}, data -> results.add(data));
        JSONObject webProducts = new JSONObject((String) next());
        assertEquals(20000, webProducts.getInt("code"));
        JSONObject web = webProducts.getJSONArray("data").getJSONObject(0);
        assertEquals("US", web.getString("country"));
        assertEquals("0.99", web.getString("price"));
        // The raw OnSdkCallback cast lets the Object-typed callback go where another result type
        // is declared; the pay store country comes back as a plain string.
        sdk.getPayStoreConfig((OnSdkCallback) sdkCallback);
        assertEquals("US", next());

        BillingClient.setPaid(true);
        sdk.pay(goods(1), payCallback);
        String sn = ((Bundle) next()).getString(SdkPaymentCallback.KEY_SDK_ORDER_ID);
        // queryLastOrder by goods id returns the order just paid, now marked complete.
        sdk.queryLastOrder(1, (OnSdkCallback) sdkCallback);
        QueryOrderInfo last = (QueryOrderInfo) next();
        assertEquals(sn, last.getSdkOrderId());
        assertEquals(LocalOrderStatusCode.ORDER_STATUS_COMPLETE, last.getSdkOrderStatus());
    }

    @Test
    public void thirdPartyWebPayOpensThePageAndPollsTheOrderOnReturn() throws Exception {
        sdk.set3PPWebPayListener(payCallback);
        // An empty third argument is rejected with 10000 before any page opens.
        sdk.start3PPWebPay(game, "2", "", "role-1", "ext-2", "https://pay.platform.example/store");
        assertEquals("10000 Param illegal", next());
        sdk.start3PPWebPay(game, "2", "s1", "role-1", "ext-2", "https://pay.platform.example/store");
        Intent page = nextPage();
        // A valid call opens the given URL with the new order's sn appended; that sn is read back
        // from the intent for the polling checks.
        assertTrue(page.getDataString().startsWith("https://pay.platform.example/store?sn=SN"));
        String sn = page.getData().getQueryParameter("sn");
        sdk.start3PPWebPay(game, "1", "s1", "role-1", "ext-1", "https://pay.platform.example/store");
        // While that order is open, a second web pay is refused with 10008.
        assertEquals("10008 Transaction is pending", next());
        // Back in the game: the order is polled while it stays created, until the web store has it paid.
        Robolectric.buildActivity(UnoActivity.class).setup().pause().stop().restart().start().resume();
        // At least two status requests naming the sn show that the poll repeats while the order
        // stays unpaid, with no callback yet.
        assertTrue(TestApp.await(() -> server.BackendServer.calls().stream()
                .filter(c -> c.path.endsWith("/payment/sdkget/orderstatus") && c.text().contains(sn)).count() >= 2));
        assertTrue(results.isEmpty());
        // The poll waits for this server-side status; its next request ends with a success bundle.
        NosdkPayRoutes.order(sn).put("status", 5);
        Bundle paid = (Bundle) next();
        assertEquals(sn, paid.getString(SdkPaymentCallback.KEY_SDK_ORDER_ID));
        // Goods 2 was bought, so the price comes from uno_coins_550 (4990000 gives "4.99") and the
        // ext info from that call, not the refused ext-1 call.
        assertEquals("4.99", paid.getString(SdkPaymentCallback.KEY_STORE_PRICE));
        assertEquals("ext-2", paid.getString(SdkPaymentCallback.KEY_GAME_EXT_INFO));
        assertEquals(11, paid.getInt(SdkPaymentCallback.KEY_PAY_CHANNEL_ID));
    }

    @Test
    public void webPayOpensThePayPageWhenTheServerTurnsItOn() throws Exception {
        JSONObject config = NosdkRoutes.game(1001).config;
        // payUrl points at the test backend, so the page URL can be checked.
        config.put("webPay", new JSONObject().put("isOpen", true).put("payUrl", System.getProperty("backend.url") + "/web"));
        try {
            // The SDK is restarted and logged in again, so init reads the changed webPay config.
            sdk.exitSdk();
            game = NosdkGame.start().activity;
            login();
            sdk.queryProductInfo(new int[]{1}, products);
            assertTrue(next() instanceof ProductInfo);
            sdk.pay(goods(1), payCallback);
            Intent page = nextPage();
            assertEquals(OmniWebActivity.class.getName(), page.getComponent().getClassName());
            // The page URL carried in the extras is signed and names goods id 1 with a count of 1.
            assertTrue(String.valueOf(page.getExtras()).contains("/web?sign="));
            assertTrue(String.valueOf(page.getExtras()).contains("&goodsId=1&goodsCount=1&"));
            // The page closes with no result from it: the payment failed.
            org.robolectric.android.controller.ActivityController<OmniWebActivity> web = Robolectric.buildActivity(OmniWebActivity.class, page).setup();
            web.get().finish();
            // Destroying the page with no message from it is reported as a failed web pay with
            // code -1 and an empty message.
            web.pause().stop().destroy();
            assertEquals("10009 web pay fail, code=-1,msg=", next());
            // The page reports a paid order, then closes.
            sdk.pay(goods(1), payCallback);
            org.robolectric.android.controller.ActivityController<OmniWebActivity> paying = Robolectric.buildActivity(OmniWebActivity.class, nextPage()).setup();
            com.github.lzyzsd.jsbridge.BridgeWebView view = find(paying.get().getWindow().getDecorView());
            // The pay message's data becomes the result: orderNum W1 is reported as the sdk order
            // id, and the price is passed through as sent.
            view.dispatch("callNativeFromWeb", new JSONObject().put("action", "pay").put("data", new JSONObject()
                    .put("success", true).put("code", 0).put("aid", "10000001").put("orderNum", "W1").put("productID", "uno_coins_100")
                    .put("price", 990000).put("currency", "USD").put("extInfo", "ext-1")).toString(), "cb1");
            view.dispatch("callNativeFromWeb", "{\"action\":\"close\"}", "cb2");
            // The close action finishes the page; the success bundle is read once the page is
            // destroyed.
            assertTrue(TestApp.await(() -> paying.get().isFinishing()));
            paying.pause().stop().destroy();
            Bundle paid = (Bundle) next();
            assertEquals("W1", paid.getString(SdkPaymentCallback.KEY_SDK_ORDER_ID));
            assertEquals(990000, paid.getLong(SdkPaymentCallback.KEY_PRICE));
            assertEquals(11, paid.getInt(SdkPaymentCallback.KEY_PAY_CHANNEL_ID));
        } finally {
            // The server config and WebPayManager's cached check are shared state, so they are
            // reset even when an assertion fails.
            config.put("webPay", new JSONObject().put("isOpen", false));
            WebPayManager.INSTANCE.setHasCheckedWebPay(false);
            WebPayManager.INSTANCE.setCanWebPay(false);
        }
    }

    /**
     * Depth-first search of the view tree for the first BridgeWebView; returns null when there is
     * none.
     */
    private static com.github.lzyzsd.jsbridge.BridgeWebView find(android.view.View view) {
        if (view instanceof com.github.lzyzsd.jsbridge.BridgeWebView) return (com.github.lzyzsd.jsbridge.BridgeWebView) view;
        for (int i = 0; view instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) view).getChildCount(); i++) {
            com.github.lzyzsd.jsbridge.BridgeWebView found = find(((android.view.ViewGroup) view).getChildAt(i));
            if (found != null) return found;
        }
        return null;
    }

    /** The store completes a purchase of the order after the game's flow ended (the test pays it). */
    private void storeCompletes(String sn, String aid) throws Exception {
        // A separate client whose listener reports the finished purchase here as "bought".
        BillingClient store = BillingClient.newBuilder(game).setListener((r, p) -> results.add("bought")).build();
        store.startConnection(new com.android.billingclient.api.BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(com.android.billingclient.api.BillingResult r) {
                results.add("connected");
            }

            @Override
            public void onBillingServiceDisconnected() {
            }
        });
        assertEquals("connected", next());
        BillingClient.setPaid(true);
        // The account and profile ids carry the order's aid and sn, which ties the store purchase
        // to that SDK order.
        store.launchBillingFlow(game, BillingFlowParams.newBuilder().setObfuscatedAccountId(aid).setObfuscatedProfileId(sn)
                .setSkuDetails(new SkuDetails("{\"productId\":\"uno_coins_100\",\"type\":\"inapp\"}")).build());
        assertEquals("bought", next());
        // The store is unpaid again, so later pays in this test still end cancelled.
        BillingClient.setPaid(false);
    }

    @Test
    public void unfinishedOrdersAreRestoredOnRequestAndRepairedAfterLogin() throws Exception {
        sdk.setRestoreOrderCallback(payCallback);
        // Round 0 repairs the order through an explicit restore call, round 1 through a fresh
        // login.
        for (int round = 0; round < 2; round++) {
            sdk.pay(goods(1), payCallback);
            // The pay itself ends unpaid, leaving an order that the store completes afterwards.
            assertTrue(((String) next()).startsWith("10009 "));
            String sn = failed.getString(SdkPaymentCallback.KEY_SDK_ORDER_ID);
            storeCompletes(sn, NosdkPayRoutes.order(sn).getString("aid"));
            if (round == 0) sdk.checkAndRestoreUnfinishedOrder(); else login();
            // The restore callback receives the shipped order's bundle; server status 7 and local
            // row "3 1" show that it was verified and the backend notified.
            assertTrue(next() instanceof Bundle);
            assertEquals(7, NosdkPayRoutes.order(sn).getInt("status"));
            assertTrue(TestApp.await(() -> "3 1".equals(order(sn))));
        }
    }

    /** Fails the server's order verification as a network fault (HTTP 500) until the routes are registered again. */
    private static void verifyUnreachable() {
        // Replaces only the verify route; NosdkRoutes.register() puts back the default routes,
        // which the finally blocks do even on failure.
        server.BackendServer.on("/sdk.platform.example/payment/verify/order",
                call -> server.BackendServer.Reply.status(500, "down"));
    }

    private static android.app.AlertDialog retryDialog() throws Exception {
        // The dialog appears asynchronously, so the latest alert is awaited until it exists and is
        // showing.
        assertTrue(TestApp.await(() -> org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog() != null
                && org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog().isShowing()));
        android.app.AlertDialog dialog = org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Your purchase could not be confirmed with the server.",
                org.robolectric.Shadows.shadowOf(dialog).getMessage().toString());
        return dialog;
    }

    @Test
    public void aVerifyLostToTheNetworkAsksToRetryAndACancelledOneIsShippedByTheRestore() throws Exception {
        // The store pays in this test, so any failure comes from verification alone.
        BillingClient.setPaid(true);
        try {
            verifyUnreachable();
            sdk.pay(goods(1), payCallback);
            android.app.AlertDialog dialog = retryDialog();
            // While the dialog waits for a choice, no callback has fired.
            assertTrue(results.isEmpty());
            // The routes are restored before the retry, so the positive button verifies and ships
            // the order.
            NosdkRoutes.register();
            dialog.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
            assertEquals(7, NosdkPayRoutes.order(((Bundle) next()).getString(SdkPaymentCallback.KEY_SDK_ORDER_ID)).getInt("status"));

            verifyUnreachable();
            sdk.pay(goods(2), payCallback);
            dialog = retryDialog();
            dialog.getButton(android.content.DialogInterface.BUTTON_NEGATIVE).performClick();
            // Declining the retry ends the pay with 10006 and leaves row "2 0": state 2, with no
            // notice to the backend recorded.
            assertEquals("10006 Network error.", next());
            String sn = failed.getString(SdkPaymentCallback.KEY_SDK_ORDER_ID);
            assertEquals("2 0", order(sn));
            NosdkRoutes.register();
            sdk.queryLastOrder(2, (OnSdkCallback) sdkCallback);
            // The order stays marked as a receipt not yet reported.
            assertEquals(LocalOrderStatusCode.ORDER_STATUS_RECEIPT_UN_REPORT, ((QueryOrderInfo) next()).getSdkOrderStatus());
            // Consumed but not verified: the restore verifies it.
            sdk.setRestoreOrderCallback(payCallback);
            sdk.checkAndRestoreUnfinishedOrder();
            assertTrue(next() instanceof Bundle);
            assertEquals(7, NosdkPayRoutes.order(sn).getInt("status"));
        } finally {
            NosdkRoutes.register();
        }
    }

    @Test
    public void aStateNoticeTheServerMissedIsSentAgainAfterLogin() throws Exception {
        try {
            verifyUnreachable();
            sdk.pay(goods(1), payCallback);
            // The store is unpaid, so the pay ends as 10009, and its notice to the backend hits
            // the failing verify route.
            assertTrue(((String) next()).startsWith("10009 "));
            String sn = failed.getString(SdkPaymentCallback.KEY_SDK_ORDER_ID);
            // Waiting for a verify call that names the sn shows that the notice was attempted.
            assertTrue(TestApp.await(() -> server.BackendServer.calls().stream()
                    .anyMatch(c -> c.path.endsWith("/payment/verify/order") && c.text().contains(sn))));
            // Row "0 0": state 0, with the notice flag still 0.
            assertTrue(TestApp.await(() -> "0 0".equals(order(sn))));
            NosdkRoutes.register();
            // A login after the route is back triggers the re-send.
            login();
            // A created order that ended unpaid is re-sent as failed (-1).
            assertTrue(TestApp.await(() -> "0 1".equals(order(sn))));
            assertEquals("-1", NosdkPayRoutes.order(sn).getString("code"));
        } finally {
            NosdkRoutes.register();
        }
    }

    @Test
    public void aSecondPayWhileOneRunsIsRefusedAndServerRefusalsPassThrough() throws Exception {
        sdk.pay(goods(1), payCallback);
        // Issued before the first pay can finish.
        sdk.pay(goods(2), payCallback);
        // Checked before the looper runs: the first payment may end within one idle.
        android.app.Dialog loading = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        assertTrue(loading instanceof com.wellevex.nosdk.view.dialog.LoadingDialog && loading.isShowing());
        // The second pay is refused with 10008 and a pending toast, while the first keeps its
        // loading dialog.
        assertEquals("10008 Exist unfinished order.", next());
        assertEquals("Your purchase is pending.", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        // The first pay then ends unpaid and its loading dialog is dismissed.
        assertTrue(((String) next()).startsWith("10009 "));
        assertTrue(!loading.isShowing());
        sdk.pay(goods(99), payCallback);
        // The server's refusal of unknown goods reaches the callback with its own code and
        // message.
        assertEquals("310010 Unknown goods 99", next());
        sdk.queryLastOrder(1, (OnSdkCallback) sdkCallback);
        // The last order for goods 1 is the one that just ended unpaid, now marked cancelled.
        assertEquals(LocalOrderStatusCode.ORDER_STATUS_CANCEL, ((QueryOrderInfo) next()).getSdkOrderStatus());
        sdk.queryProductInfo(new int[]{3}, products);
        // A subscription is no one-time product.
        assertEquals("20001 Game product list is null.", next());
    }

    @Test
    public void thePayChannelDecidesTheStore() throws Exception {
        // The two stores take different price forms (0.99 and "$0.99"), but both are reported as
        // 990000.
        com.samsung.android.sdk.iap.lib.helper.IapHelper.putProduct("uno_coins_100", "100 coins", "A bag", 0.99, "USD");
        com.amazon.device.iap.PurchasingService.putProduct("uno_coins_100", com.amazon.device.iap.model.ProductType.CONSUMABLE, "100 coins", "A bag", "$0.99");
        // Switching the pay channel sends queries and pays to IapHelper.
        sdk.setPayChannel(ChannelType.PAY_SAMSUNG_IAP);
        sdk.queryProductInfo(new int[]{1}, products);
        assertEquals(990000, ((ProductInfo) next()).getStorePrice());
        sdk.pay(goods(1), payCallback);
        assertEquals("10009 Payment canceled", next());
        // The server order records channel 10 for this pay channel.
        assertEquals(10, NosdkPayRoutes.order(failed.getString(SdkPaymentCallback.KEY_SDK_ORDER_ID)).getInt("channelID"));
        sdk.paySub(goods(3), payCallback);
        // This channel refuses subscriptions with 10010.
        assertEquals("10010 Unsupported payment channel.", next());
        com.samsung.android.sdk.iap.lib.helper.IapHelper.setPaid(true);
        try {
            sdk.pay(goods(1), payCallback);
            Bundle paid = (Bundle) next();
            assertEquals(7, NosdkPayRoutes.order(paid.getString(SdkPaymentCallback.KEY_SDK_ORDER_ID)).getInt("status"));
        } finally {
            // The paid flag is static, so it is reset even if an assertion fails.
            com.samsung.android.sdk.iap.lib.helper.IapHelper.setPaid(false);
        }

        // The manifest's PayChannel 2 (read at the app's start) picks Amazon.
        android.content.Context app = RuntimeEnvironment.getApplication();
        org.robolectric.Shadows.shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                .applicationInfo.metaData.putInt("com.wellevex.nosdk.config.PayChannel", 2);
        // GameConfig.init re-reads the manifest metadata; the SDK restart and login that follow
        // put the new channel into use.
        com.wellevex.nosdk.config.GameConfig.INSTANCE.init(app);
        sdk.exitSdk();
        game = NosdkGame.start().activity;
        login();
        sdk.queryProductInfo(new int[]{1}, products);
        ProductInfo amazon = (ProductInfo) next();
        // The PurchasingService product's "$0.99" is reported as 990000 USD.
        assertEquals("uno_coins_100 990000 USD", amazon.getProductID() + " " + amazon.getStorePrice() + " " + amazon.getCurrencyCode());
        sdk.pay(goods(1), payCallback);
        // An unpaid purchase on this channel fails with the message FAILED, and the order records
        // channel 16.
        assertEquals("10009 FAILED", next());
        assertEquals(16, NosdkPayRoutes.order(failed.getString(SdkPaymentCallback.KEY_SDK_ORDER_ID)).getInt("channelID"));
        com.amazon.device.iap.PurchasingService.setPaid(true);
        try {
            sdk.pay(goods(1), payCallback);
            Bundle paid = (Bundle) next();
            assertEquals(7, NosdkPayRoutes.order(paid.getString(SdkPaymentCallback.KEY_SDK_ORDER_ID)).getInt("status"));
        } finally {
            // Reset in finally so the static paid flag does not carry into other tests.
            com.amazon.device.iap.PurchasingService.setPaid(false);
        }
    }
}
