/*
 * Plain stand-in for Amazon IAP's PurchasingService (a billing service, not rebuilt). It answers
 * unpaid: a purchase comes back FAILED unless a test, by code among the tests alone, calls
 * setPaid(true). Product data comes from the stand-in's own table that a test or the start example
 * fills (putProduct); receipts stay in getPurchaseUpdates until fulfilled. The user is a test
 * account in the device locale's marketplace. Responses reach the listener on the main thread.
 */
package com.amazon.device.iap;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amazon.device.iap.model.FulfillmentResult;
import com.amazon.device.iap.model.Product;
import com.amazon.device.iap.model.ProductDataResponse;
import com.amazon.device.iap.model.ProductType;
import com.amazon.device.iap.model.PurchaseResponse;
import com.amazon.device.iap.model.PurchaseUpdatesResponse;
import com.amazon.device.iap.model.Receipt;
import com.amazon.device.iap.model.RequestId;
import com.amazon.device.iap.model.UserData;
import com.amazon.device.iap.model.UserDataResponse;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public final class PurchasingService {
    private static final Map<String, Product> products = new HashMap<>();
    private static final List<Receipt> receipts = new ArrayList<>();
    private static PurchasingListener listener;
    private static boolean paid;

    /** Fills the store's product table (tests and the start example). */
    public static synchronized void putProduct(String sku, ProductType type, String title, String description, String price) {
        products.put(sku, new Product(sku, type, title, description, price));
    }

    /** Test-only hook: while true, a purchase is paid. */
    public static synchronized void setPaid(boolean value) {
        paid = value;
    }

    public static synchronized void registerListener(Context context, PurchasingListener purchasingListener) {
        listener = purchasingListener;
    }

    public static void enablePendingPurchases() {
    }

    private static synchronized void deliver(Runnable r) {
        if (listener == null) throw new IllegalStateException("PurchasingListener is not registered");
        new Handler(Looper.getMainLooper()).post(r);
    }

    private static UserData user() {
        return new UserData("amzn1.account.TESTUSER", Locale.getDefault().getCountry());
    }


    public static RequestId getUserData() {
        RequestId id = new RequestId();
        deliver(() -> listener.onUserDataResponse(
                new UserDataResponse(id, UserDataResponse.RequestStatus.SUCCESSFUL, user())));
        return id;
    }

    public static synchronized RequestId getProductData(Set<String> skus) {
        RequestId id = new RequestId();
        Map<String, Product> found = new HashMap<>();
        for (String sku : skus) {
            if (products.containsKey(sku)) found.put(sku, products.get(sku));
        }
        deliver(() -> listener.onProductDataResponse(
                new ProductDataResponse(id, ProductDataResponse.RequestStatus.SUCCESSFUL, found)));
        return id;
    }

    public static synchronized RequestId purchase(String sku) {
        RequestId id = new RequestId();
        Product product = products.get(sku);
        PurchaseResponse.RequestStatus status;
        Receipt receipt = null;
        if (product == null) {
            status = PurchaseResponse.RequestStatus.INVALID_SKU;
        } else if (!paid) {
            status = PurchaseResponse.RequestStatus.FAILED;
        } else {
            status = PurchaseResponse.RequestStatus.SUCCESSFUL;
            receipt = new Receipt(UUID.randomUUID().toString(), sku, product.getProductType());
            receipts.add(receipt);
        }
        PurchaseResponse response = new PurchaseResponse(id, status, receipt, user());
        deliver(() -> listener.onPurchaseResponse(response));
        return id;
    }

    public static synchronized RequestId getPurchaseUpdates(boolean reset) {
        RequestId id = new RequestId();
        PurchaseUpdatesResponse response = new PurchaseUpdatesResponse(id,
                PurchaseUpdatesResponse.RequestStatus.SUCCESSFUL, user(), new ArrayList<>(receipts));
        deliver(() -> listener.onPurchaseUpdatesResponse(response));
        return id;
    }

    public static synchronized void notifyFulfillment(String receiptId, FulfillmentResult result) {
        if (result != FulfillmentResult.FULFILLED) return;
        for (Iterator<Receipt> it = receipts.iterator(); it.hasNext(); ) {
            Receipt r = it.next();
            if (r.getReceiptId().equals(receiptId) && r.getProductType() == ProductType.CONSUMABLE) it.remove();
        }
    }
}
