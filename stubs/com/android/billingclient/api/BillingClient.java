/*
 * Plain stand-in for Play Billing's BillingClient (a billing service, not rebuilt). It answers
 * unpaid: a launched flow comes back to the PurchasesUpdatedListener as USER_CANCELED unless a
 * test, by code among the tests alone, calls setPaid(true). Product details come from the
 * stand-in's own product table that a test or the start example fills (putProduct); purchases,
 * consumption and acknowledgement are kept in one store shared by all clients of the process.
 * Listeners run on the main thread.
 */
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;

import org.json.JSONException;
import org.json.JSONObject;

import java.security.PrivateKey;
import java.security.Signature;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Currency;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

public class BillingClient {
    public interface BillingResponseCode {
        int SERVICE_TIMEOUT = -3, FEATURE_NOT_SUPPORTED = -2, SERVICE_DISCONNECTED = -1, OK = 0,
                USER_CANCELED = 1, SERVICE_UNAVAILABLE = 2, BILLING_UNAVAILABLE = 3, ITEM_UNAVAILABLE = 4,
                DEVELOPER_ERROR = 5, ERROR = 6, ITEM_ALREADY_OWNED = 7, ITEM_NOT_OWNED = 8, NETWORK_ERROR = 12;
    }
    public interface FeatureType {
        String SUBSCRIPTIONS = "subscriptions", SUBSCRIPTIONS_UPDATE = "subscriptionsUpdate",
                PRODUCT_DETAILS = "fff", IN_APP_MESSAGING = "bbb";
    }
    public interface ProductType { String INAPP = "inapp", SUBS = "subs"; }
    public interface SkuType { String INAPP = "inapp", SUBS = "subs"; }
    public interface ConnectionState { int DISCONNECTED = 0, CONNECTING = 1, CONNECTED = 2, CLOSED = 3; }

    private static final Map<String, JSONObject> products = new LinkedHashMap<>();
    private static final List<Purchase> owned = new ArrayList<>();
    private static boolean paid;
    private static PrivateKey signingKey;

    /** Fills the store's product table (tests and the start example). */
    public static synchronized void putProduct(String productId, String type, String title, String description,
                                               long priceMicros, String currencyCode) {
        try {
            NumberFormat format = NumberFormat.getCurrencyInstance(Locale.getDefault());
            format.setCurrency(Currency.getInstance(currencyCode));
            // Each subscription gets a fixed one-month period and an original price equal to its
            // price; with Play both come from the product as set up in the Play Console.
            products.put(productId, new JSONObject().put("productId", productId).put("type", type)
                    .put("title", title).put("name", title).put("description", description)
                    .put("price", format.format(priceMicros / 1e6)).put("price_amount_micros", priceMicros)
                    .put("original_price_micros", priceMicros).put("price_currency_code", currencyCode)
                    .put("subscriptionPeriod", ProductType.SUBS.equals(type) ? "P1M" : ""));
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    /** Test-only hook: while true, a launched flow is paid. */
    public static synchronized void setPaid(boolean value) {
        paid = value;
    }

    /** Test-only hook: the key that signs purchase data (SHA1withRSA); unsigned without it. */
    public static synchronized void setSigningKey(PrivateKey key) {
        signingKey = key;
    }

    private final Context context;
    private final PurchasesUpdatedListener listener;
    private int state = ConnectionState.DISCONNECTED;

    BillingClient(Context context, PurchasesUpdatedListener listener) {
        this.context = context;
        this.listener = listener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder(context);
    }

    public static final class Builder {
        private final Context context;
        private PurchasesUpdatedListener listener;

        Builder(Context context) {
            this.context = context;
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        /**
         * The params are ignored and build never checks that this was called; Play Billing's build
         * throws when pending purchases were not enabled.
         */
        public Builder enablePendingPurchases(PendingPurchasesParams params) {
            return this;
        }

        public BillingClient build() {
            if (listener == null) throw new IllegalArgumentException("Please provide a valid listener for purchases updates.");
            return new BillingClient(context, listener);
        }
    }

    static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }

    private static BillingResult result(int code, String message) {
        return new BillingResult(code, message);
    }

    public synchronized int getConnectionState() {
        return state;
    }

    public synchronized boolean isReady() {
        return state == ConnectionState.CONNECTED;
    }

    public synchronized void startConnection(BillingClientStateListener stateListener) {
        if (state == ConnectionState.CONNECTED) {
            post(() -> stateListener.onBillingSetupFinished(result(BillingResponseCode.OK, "")));
            return;
        }
        state = ConnectionState.CONNECTING;
        // The connection never drops afterwards, so onBillingServiceDisconnected is never called
        // here; Play Billing calls it when its service goes away.
        post(() -> {
            synchronized (this) {
                state = ConnectionState.CONNECTED;
            }
            stateListener.onBillingSetupFinished(result(BillingResponseCode.OK, ""));
        });
    }

    public synchronized void endConnection() {
        state = ConnectionState.CLOSED;
    }

    public BillingResult isFeatureSupported(String feature) {
        if (!isReady()) return result(BillingResponseCode.SERVICE_DISCONNECTED, "Not connected");
        boolean known = FeatureType.SUBSCRIPTIONS.equals(feature) || FeatureType.SUBSCRIPTIONS_UPDATE.equals(feature)
                || FeatureType.PRODUCT_DETAILS.equals(feature) || FeatureType.IN_APP_MESSAGING.equals(feature);
        return result(known ? BillingResponseCode.OK : BillingResponseCode.FEATURE_NOT_SUPPORTED, "");
    }

    private static synchronized List<JSONObject> find(List<String> ids, String type) {
        List<JSONObject> found = new ArrayList<>();
        for (String id : ids) {
            JSONObject p = products.get(id);
            if (p != null && p.optString("type").equals(type)) found.add(p);
        }
        return found;
    }

    public void queryProductDetailsAsync(QueryProductDetailsParams params, ProductDetailsResponseListener l) {
        if (!isReady()) {
            post(() -> l.onProductDetailsResponse(result(BillingResponseCode.SERVICE_DISCONNECTED, "Not connected"), new ArrayList<>()));
            return;
        }
        List<ProductDetails> list = new ArrayList<>();
        for (QueryProductDetailsParams.Product p : params.products) {
            for (JSONObject json : find(java.util.Collections.singletonList(p.productId), p.productType)) {
                list.add(new ProductDetails(json));
            }
        }
        post(() -> l.onProductDetailsResponse(result(BillingResponseCode.OK, ""), list));
    }

    public void querySkuDetailsAsync(SkuDetailsParams params, SkuDetailsResponseListener l) {
        if (!isReady()) {
            post(() -> l.onSkuDetailsResponse(result(BillingResponseCode.SERVICE_DISCONNECTED, "Not connected"), null));
            return;
        }
        List<SkuDetails> list = new ArrayList<>();
        for (JSONObject json : find(params.skus, params.type)) {
            try {
                list.add(new SkuDetails(json.toString()));
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
        }
        post(() -> l.onSkuDetailsResponse(result(BillingResponseCode.OK, ""), list));
    }

    /** Opens nothing: the answer comes back to the PurchasesUpdatedListener. */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        if (!isReady()) return result(BillingResponseCode.SERVICE_DISCONNECTED, "Not connected");
        String productId;
        String type;
        if (params.productDetailsParams != null && !params.productDetailsParams.isEmpty()) {
            ProductDetails details = params.productDetailsParams.get(0).productDetails;
            productId = details.getProductId();
            type = details.getProductType();
        } else if (params.skuDetails != null) {
            productId = params.skuDetails.getSku();
            type = params.skuDetails.getType();
        } else {
            return result(BillingResponseCode.DEVELOPER_ERROR, "No product to buy");
        }
        final BillingResult answer;
        final List<Purchase> purchases;
        synchronized (BillingClient.class) {
            if (ProductType.INAPP.equals(type) && ownedToken(productId) != null) {
                answer = result(BillingResponseCode.ITEM_ALREADY_OWNED, "Item is already owned.");
                purchases = null;
            } else if (!paid) {
                answer = result(BillingResponseCode.USER_CANCELED, "User canceled.");
                purchases = null;
            } else {
                if (params.oldPurchaseToken != null) owned.remove(byToken(params.oldPurchaseToken));
                Purchase purchase = newPurchase(productId, type, params);
                owned.add(purchase);
                answer = result(BillingResponseCode.OK, "");
                purchases = new ArrayList<>();
                purchases.add(purchase);
            }
        }
        post(() -> listener.onPurchasesUpdated(answer, purchases));
        return result(BillingResponseCode.OK, "");
    }

    private Purchase newPurchase(String productId, String type, BillingFlowParams params) {
        try {
            JSONObject json = new JSONObject().put("orderId", "GPA." + UUID.randomUUID())
                    .put("packageName", context.getPackageName()).put("productId", productId)
                    .put("productType", type).put("purchaseTime", System.currentTimeMillis())
                    .put("purchaseState", 0).put("purchaseToken", UUID.randomUUID().toString())
                    .put("quantity", 1).put("acknowledged", false)
                    .put("autoRenewing", ProductType.SUBS.equals(type));
            if (params.accountId != null) json.put("obfuscatedAccountId", params.accountId);
            if (params.profileId != null) json.put("obfuscatedProfileId", params.profileId);
            return signed(json);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static Purchase signed(JSONObject json) throws Exception {
        String data = json.toString();
        String signature = "";
        // Without a test key the signature stays empty; Play signs purchase data with the app's
        // own RSA key, so verifying these purchases against that key fails.
        if (signingKey != null) {
            Signature s = Signature.getInstance("SHA1withRSA");
            s.initSign(signingKey);
            s.update(data.getBytes("UTF-8"));
            signature = Base64.encodeToString(s.sign(), Base64.NO_WRAP);
        }
        return new Purchase(data, signature);
    }

    private static String ownedToken(String productId) {
        for (Purchase p : owned) {
            if (p.getProducts().contains(productId)) return p.getPurchaseToken();
        }
        return null;
    }

    private static Purchase byToken(String token) {
        for (Purchase p : owned) {
            if (p.getPurchaseToken().equals(token)) return p;
        }
        return null;
    }

    public void consumeAsync(ConsumeParams params, ConsumeResponseListener l) {
        int code;
        synchronized (BillingClient.class) {
            Purchase p = byToken(params.purchaseToken);
            code = !isReady() ? BillingResponseCode.SERVICE_DISCONNECTED
                    : p != null && owned.remove(p) ? BillingResponseCode.OK : BillingResponseCode.ITEM_NOT_OWNED;
        }
        BillingResult r = result(code, "");
        post(() -> l.onConsumeResponse(r, params.purchaseToken));
    }

    public void acknowledgePurchase(AcknowledgePurchaseParams params, AcknowledgePurchaseResponseListener l) {
        int code = BillingResponseCode.SERVICE_DISCONNECTED;
        if (isReady()) {
            synchronized (BillingClient.class) {
                Purchase p = byToken(params.purchaseToken);
                code = BillingResponseCode.ITEM_NOT_OWNED;
                if (p != null) {
                    try {
                        // Nothing here refunds a purchase left unacknowledged; Play refunds and
                        // revokes such purchases after three days.
                        owned.set(owned.indexOf(p), signed(new JSONObject(p.getOriginalJson()).put("acknowledged", true)));
                        code = BillingResponseCode.OK;
                    } catch (Exception e) {
                        code = BillingResponseCode.ERROR;
                    }
                }
            }
        }
        BillingResult r = result(code, "");
        post(() -> l.onAcknowledgePurchaseResponse(r));
    }

    public void queryPurchasesAsync(QueryPurchasesParams params, PurchasesResponseListener l) {
        List<Purchase> list = new ArrayList<>();
        synchronized (BillingClient.class) {
            for (Purchase p : owned) {
                if (p.productType().equals(params.productType)) list.add(p);
            }
        }
        // When not connected, the owned purchases are still passed along; Play Billing answers
        // SERVICE_DISCONNECTED with an empty list.
        BillingResult r = result(isReady() ? BillingResponseCode.OK : BillingResponseCode.SERVICE_DISCONNECTED, "");
        post(() -> l.onQueryPurchasesResponse(r, list));
    }

    public void getBillingConfigAsync(GetBillingConfigParams params, BillingConfigResponseListener l) {
        boolean ready = isReady();
        // The country comes from the device locale; Play Billing gives the country of the user's
        // Play account.
        BillingConfig config = ready ? new BillingConfig(Locale.getDefault().getCountry()) : null;
        BillingResult r = result(ready ? BillingResponseCode.OK : BillingResponseCode.SERVICE_DISCONNECTED, "");
        post(() -> l.onBillingConfigResponse(r, config));
    }
}
