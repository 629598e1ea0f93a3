/*
 * Wraps a BillingClient behind listener-based calls that allow one operation in flight at a time.
 * startSetup connects, and on success sets mService and mSetupDone. launchPurchaseFlow,
 * queryInventoryAsync and consumeAsync each check disposal and setup and then take the async flag
 * with flagStartAsync. Their completion paths release it through flagEndAsync, which also carries
 * out a disposal deferred by disposeWhenFinished. Purchase results arrive in onPurchasesUpdated
 * and go to the listener that launchPurchaseFlow stored. Purchases failing verifyPurchase are
 * reported as IABHELPER_VERIFICATION_FAILED or left out of the inventory.
 */
package com.netease.uno.googlepayutil;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClient.BillingResponseCode;
import com.android.billingclient.api.BillingClient.SkuType;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.PendingPurchasesParams;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryPurchasesParams;
import com.android.billingclient.api.SkuDetailsParams;

import org.json.JSONException;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The game's in-app billing helper: setup, inventory query, purchase flow (with a request code and a
 * developer payload) and consumption, over Play Billing's BillingClient. One operation runs at a time;
 * each purchase must carry a valid signature of the app's public key (base64, X.509) to be handed on.
 */
public class IabHelper implements PurchasesUpdatedListener {
    /**
     * Negative helper code, reported through IabResult when a purchase's signature does not
     * verify.
     */
    public static final int IABHELPER_VERIFICATION_FAILED = -1003;
    static final String TAG = "IabHelper";

    /**
     * Set only when setup reports OK, and cleared by dispose. checkSetupDone requires it for each
     * of the three operations.
     */
    public boolean mSetupDone = false;
    /** The billing client once connected; null before setup, after a disconnection and after disposal. */
    public BillingClient mService;

    boolean mDebugLog = false;
    boolean mDisposed = false;
    /**
     * Set when disposeWhenFinished is called mid-operation; flagEndAsync then disposes.
     */
    boolean mDisposeAfterAsync = false;
    /**
     * Guards the one-at-a-time rule, and mAsyncOperation names the holder for the exception
     * message.
     */
    boolean mAsyncInProgress = false;
    String mAsyncOperation = "";
    Context mContext;
    /**
     * Set by startSetup before the connection answers, so a second startSetup throws even while
     * still connecting. The operations use this client, not mService.
     */
    BillingClient mClient;
    String mSignatureBase64;
    int mRequestCode;
    /**
     * Set by launchPurchaseFlow and cleared by endPurchase. onPurchasesUpdated ignores updates
     * while it is null.
     */
    OnIabPurchaseFinishedListener mPurchaseListener;

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(IabResult result, Inventory inv);
    }

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase info);
    }

    public interface OnConsumeFinishedListener {
        void onConsumeFinished(Purchase purchase, IabResult result);
    }

    public static class IabAsyncInProgressException extends Exception {
        public IabAsyncInProgressException(String message) {
            super(message);
        }
    }

    public IabHelper(Context ctx, String base64PublicKey) {
        // Keeps the application context, which outlives any activity passed in.
        mContext = ctx.getApplicationContext();
        mSignatureBase64 = base64PublicKey;
    }

    public void enableDebugLogging(boolean enable) {
        mDebugLog = enable;
    }

    public void startSetup(final OnIabSetupFinishedListener listener) {
        checkNotDisposed();
        // A helper gets one startSetup: mClient stays set whatever the outcome until dispose, and
        // after that checkNotDisposed throws.
        if (mClient != null) throw new IllegalStateException("IAB helper is already set up.");
        logDebug("Starting in-app billing setup.");
        // The helper itself receives purchase updates. Pending purchases are enabled for one-time
        // products.
        final BillingClient client = BillingClient.newBuilder(mContext).setListener(this)
                .enablePendingPurchases(PendingPurchasesParams.newBuilder().enableOneTimeProducts().build()).build();
        mClient = client;
        client.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult r) {
                // A result arriving after dispose is dropped, and the listener is not called.
                if (mDisposed) return;
                int code = r.getResponseCode();
                // Only OK makes the helper usable. Other codes reach the listener with the debug
                // message and leave mSetupDone false.
                if (code == BillingResponseCode.OK) {
                    mService = client;
                    mSetupDone = true;
                }
                if (listener != null) listener.onIabSetupFinished(new IabResult(code, code == BillingResponseCode.OK
                        ? "Setup successful." : "Error connecting to billing: " + r.getDebugMessage()));
            }

            @Override
            public void onBillingServiceDisconnected() {
                logDebug("Billing service disconnected.");
                // mSetupDone and mClient stay as they were, so the operations still pass their
                // checks after a disconnection.
                mService = null;
            }
        });
    }

    /** Disposes of the helper now, or when the operation in progress ends. */
    public void disposeWhenFinished() {
        // While an operation holds the flag, disposal waits for flagEndAsync; otherwise it happens
        // now.
        if (mAsyncInProgress) {
            mDisposeAfterAsync = true;
        } else {
            dispose();
        }
    }

    void dispose() {
        logDebug("Disposing.");
        mSetupDone = false;
        // Without a client, no connection is ended, so dispose also works before startSetup.
        if (mClient != null) mClient.endConnection();
        // From here on, startSetup and the three operations throw through checkNotDisposed.
        mDisposed = true;
        mClient = null;
        mService = null;
        mPurchaseListener = null;
    }

    /** The flow's answer comes through onPurchasesUpdated; this tells whether an activity result is the flow's. */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the request code is compared, without resultCode or data. Before any purchase flow
        // mRequestCode is 0, so a result with code 0 also matches.
        return requestCode == mRequestCode;
    }

    public void launchPurchaseFlow(final Activity act, final String sku, int requestCode,
                                   OnIabPurchaseFinishedListener listener, final String extraData)
            throws IabAsyncInProgressException {
        checkNotDisposed();
        checkSetupDone("launchPurchaseFlow");
        // Taken before the request code and listener are stored, so a rejected call changes
        // neither of them.
        flagStartAsync("launchPurchaseFlow");
        mRequestCode = requestCode;
        mPurchaseListener = listener;
        final BillingClient client = mClient;
        logDebug("Constructing buy intent for " + sku);
        client.querySkuDetailsAsync(SkuDetailsParams.newBuilder().setType(SkuType.INAPP)
                .setSkusList(Collections.singletonList(sku)).build(), (r, details) -> {
            int code = r.getResponseCode();
            String message = r.getDebugMessage();
            // An OK answer with no details means the sku is unknown, and it becomes
            // ITEM_UNAVAILABLE.
            if (code == BillingResponseCode.OK && (details == null || details.isEmpty())) {
                code = BillingResponseCode.ITEM_UNAVAILABLE;
                message = "No such item: " + sku;
            } else if (code == BillingResponseCode.OK) {
                BillingResult launched = client.launchBillingFlow(act, BillingFlowParams.newBuilder()
                        .setSkuDetails(details.get(0)).setObfuscatedAccountId(extraData).build());
                code = launched.getResponseCode();
                message = launched.getDebugMessage();
            }
            // Only failures end the operation here. After a successful launch the flag stays held
            // until onPurchasesUpdated calls endPurchase.
            if (code != BillingResponseCode.OK) endPurchase(new IabResult(code, "Unable to buy item: " + message), null);
        });
    }

    @Override
    public void onPurchasesUpdated(BillingResult r, List<com.android.billingclient.api.Purchase> purchases) {
        if (mPurchaseListener == null) return; // no flow of this helper waits; inventory queries find them
        int code = r.getResponseCode();
        // OK with no purchases is reported as ERROR, so success always comes with a purchase.
        if (code != BillingResponseCode.OK || purchases == null || purchases.isEmpty()) {
            endPurchase(new IabResult(code == BillingResponseCode.OK ? BillingResponseCode.ERROR : code,
                    "Purchase failed: " + r.getDebugMessage()), null);
            return;
        }
        // Only the first purchase of the update is reported to the listener.
        com.android.billingclient.api.Purchase p = purchases.get(0);
        try {
            // Built before verification, so a failed check can still name the sku. A JSONException
            // from it ends the flow with ERROR and no purchase.
            Purchase purchase = new Purchase(SkuType.INAPP, p.getOriginalJson(), p.getSignature());
            if (!verifyPurchase(mSignatureBase64, p.getOriginalJson(), p.getSignature())) {
                endPurchase(new IabResult(IABHELPER_VERIFICATION_FAILED,
                        "Signature verification failed for sku " + purchase.getSku()), purchase);
                return;
            }
            endPurchase(new IabResult(BillingResponseCode.OK, "Success"), purchase);
        } catch (JSONException e) {
            endPurchase(new IabResult(BillingResponseCode.ERROR, "Failed to parse purchase data."), null);
        }
    }

    private void endPurchase(IabResult result, Purchase purchase) {
        // The listener is taken and cleared, and the flag released, before the call. So the
        // listener may start the next operation, such as consumeAsync, from inside its callback,
        // and a deferred disposal in flagEndAsync does not stop this call.
        OnIabPurchaseFinishedListener listener = mPurchaseListener;
        mPurchaseListener = null;
        flagEndAsync();
        if (listener != null) listener.onIabPurchaseFinished(result, purchase);
    }

    public void queryInventoryAsync(QueryInventoryFinishedListener listener) throws IabAsyncInProgressException {
        queryInventoryAsync(false, null, null, listener);
    }

    /** Owned purchases of both types, and, when asked, the details of the given products and of the owned ones. */
    public void queryInventoryAsync(final boolean querySkuDetails, final List<String> moreItemSkus,
                                    final List<String> moreSubsSkus, final QueryInventoryFinishedListener listener)
            throws IabAsyncInProgressException {
        checkNotDisposed();
        checkSetupDone("queryInventory");
        flagStartAsync("refresh inventory");
        final Inventory inv = new Inventory();
        // Owned in-app items are queried first, then subscriptions, each step running the next
        // only on success. Any failure ends the whole query with the inventory gathered so far.
        query(inv, SkuType.INAPP, querySkuDetails, moreItemSkus, listener, () ->
                query(inv, SkuType.SUBS, querySkuDetails, moreSubsSkus, listener, () ->
                        endQuery(listener, new IabResult(BillingResponseCode.OK, "Inventory refresh successful."), inv)));
    }

    private void query(final Inventory inv, final String type, final boolean querySkuDetails, final List<String> moreSkus,
                       final QueryInventoryFinishedListener listener, final Runnable next) {
        final BillingClient client = mClient;
        client.queryPurchasesAsync(QueryPurchasesParams.newBuilder().setProductType(type).build(), (r, owned) -> {
            if (r.getResponseCode() != BillingResponseCode.OK) {
                endQuery(listener, new IabResult(r.getResponseCode(), "Error refreshing inventory (querying owned items)."), inv);
                return;
            }
            List<String> skus = new ArrayList<>();
            // Details are asked for the given products plus each verified owned sku, without
            // duplicates: moreSkus [a, b] with owned b and c gives [a, b, c].
            if (moreSkus != null) skus.addAll(moreSkus);
            try {
                for (com.android.billingclient.api.Purchase p : owned) {
                    // An unverified purchase is only logged and left out, so the inventory holds
                    // verified purchases only.
                    if (!verifyPurchase(mSignatureBase64, p.getOriginalJson(), p.getSignature())) {
                        Log.w(TAG, "Purchase signature verification **FAILED**. Not adding item.");
                        continue;
                    }
                    Purchase purchase = new Purchase(type, p.getOriginalJson(), p.getSignature());
                    inv.addPurchase(purchase);
                    if (!skus.contains(purchase.getSku())) skus.add(purchase.getSku());
                }
            } catch (JSONException e) {
                endQuery(listener, new IabResult(BillingResponseCode.ERROR, "Error parsing JSON response."), inv);
                return;
            }
            // With details off, or no sku to ask about, the step ends after the purchase query.
            if (!querySkuDetails || skus.isEmpty()) {
                next.run();
                return;
            }
            client.querySkuDetailsAsync(SkuDetailsParams.newBuilder().setType(type).setSkusList(skus).build(), (r2, details) -> {
                if (r2.getResponseCode() != BillingResponseCode.OK) {
                    endQuery(listener, new IabResult(r2.getResponseCode(), "Error refreshing inventory (querying prices of items)."), inv);
                    return;
                }
                try {
                    for (com.android.billingclient.api.SkuDetails d : details) inv.addSkuDetails(new SkuDetails(type, d.getOriginalJson()));
                } catch (JSONException e) {
                    endQuery(listener, new IabResult(BillingResponseCode.ERROR, "Error parsing JSON response."), inv);
                    return;
                }
                next.run();
            });
        });
    }

    private void endQuery(QueryInventoryFinishedListener listener, IabResult result, Inventory inv) {
        // flagEndAsync runs first, so a deferred disposal happens before the check, and its
        // listener is then skipped.
        flagEndAsync();
        if (!mDisposed && listener != null) listener.onQueryInventoryFinished(result, inv);
    }

    public void consumeAsync(final Purchase purchase, final OnConsumeFinishedListener listener)
            throws IabAsyncInProgressException {
        checkNotDisposed();
        checkSetupDone("consume");
        flagStartAsync("consume");
        logDebug("Consuming sku: " + purchase.getSku() + ", token: " + purchase.getToken());
        // The purchase's token identifies what to consume. The callback's own token argument is
        // not used.
        mClient.consumeAsync(ConsumeParams.newBuilder().setPurchaseToken(purchase.getToken()).build(), (r, token) -> {
            flagEndAsync();
            int code = r.getResponseCode();
            // The listener gets OK or the billing code, and is skipped if the helper has been
            // disposed by then.
            if (!mDisposed && listener != null) listener.onConsumeFinished(purchase, new IabResult(code,
                    (code == BillingResponseCode.OK ? "Successful consume of sku " : "Error consuming sku ") + purchase.getSku()));
        });
    }

    void checkNotDisposed() {
        if (mDisposed) throw new IllegalStateException("IabHelper was disposed of, so it cannot be used.");
    }

    void checkSetupDone(String operation) {
        if (!mSetupDone) throw new IllegalStateException("IAB helper is not set up. Can't perform operation: " + operation);
    }

    void flagStartAsync(String operation) throws IabAsyncInProgressException {
        // A second operation fails at once instead of waiting in line, so the caller must wait for
        // the first one's listener.
        if (mAsyncInProgress) throw new IabAsyncInProgressException("Can't start async operation (" + operation
                + ") because another async operation (" + mAsyncOperation + ") is in progress.");
        mAsyncOperation = operation;
        mAsyncInProgress = true;
        logDebug("Starting async operation: " + operation);
    }

    void flagEndAsync() {
        logDebug("Ending async operation: " + mAsyncOperation);
        mAsyncOperation = "";
        mAsyncInProgress = false;
        // A deferred disposal runs here, after the flag has been cleared.
        if (mDisposeAfterAsync) dispose();
    }

    /** Whether signedData carries a valid SHA1withRSA signature of the given public key. */
    static boolean verifyPurchase(String base64PublicKey, String signedData, String signature) {
        // Any empty input fails before any crypto work; TextUtils.isEmpty counts null as empty.
        if (TextUtils.isEmpty(signedData) || TextUtils.isEmpty(base64PublicKey) || TextUtils.isEmpty(signature)) {
            Log.e(TAG, "Purchase verification failed: missing data.");
            return false;
        }
        try {
            Signature sig = Signature.getInstance("SHA1withRSA");
            sig.initVerify(KeyFactory.getInstance("RSA").generatePublic(
                    new X509EncodedKeySpec(Base64.decode(base64PublicKey, Base64.DEFAULT))));
            // The signature covers the exact UTF-8 bytes of the original purchase JSON, so that
            // text must reach this method unchanged.
            sig.update(signedData.getBytes(StandardCharsets.UTF_8));
            return sig.verify(Base64.decode(signature, Base64.DEFAULT));
        } catch (GeneralSecurityException | IllegalArgumentException e) {
            Log.e(TAG, "Purchase verification failed: " + e);
            return false;
        }
    }

    void logDebug(String msg) {
        if (mDebugLog) Log.d(TAG, msg);
    }
}
