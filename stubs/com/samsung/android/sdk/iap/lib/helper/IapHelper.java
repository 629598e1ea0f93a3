/*
 * Plain stand-in for Samsung IAP's IapHelper (a billing service, not rebuilt). It answers unpaid:
 * a payment comes back as IAP_PAYMENT_IS_CANCELED, in test mode too, unless a test, by code among
 * the tests alone, calls setPaid(true). Product details come from the stand-in's own table that a
 * test or the start example fills (putProduct); paid items stay owned until consumed. Listeners
 * run on the main thread.
 */
package com.samsung.android.sdk.iap.lib.helper;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.samsung.android.sdk.iap.lib.listener.OnConsumePurchasedItemsListener;
import com.samsung.android.sdk.iap.lib.listener.OnGetOwnedListListener;
import com.samsung.android.sdk.iap.lib.listener.OnGetProductsDetailsListener;
import com.samsung.android.sdk.iap.lib.listener.OnPaymentListener;
import com.samsung.android.sdk.iap.lib.vo.ConsumeVo;
import com.samsung.android.sdk.iap.lib.vo.ErrorVo;
import com.samsung.android.sdk.iap.lib.vo.OwnedProductVo;
import com.samsung.android.sdk.iap.lib.vo.ProductVo;
import com.samsung.android.sdk.iap.lib.vo.PurchaseVo;

import org.json.JSONException;
import org.json.JSONObject;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Currency;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

public class IapHelper {
    private static final Map<String, JSONObject> products = new LinkedHashMap<>();
    private static final Map<String, JSONObject> owned = new LinkedHashMap<>();
    private static boolean paid;
    private static IapHelper instance;

    /** Fills the store's product table (tests and the start example). */
    public static synchronized void putProduct(String itemId, String itemName, String itemDesc, double itemPrice, String currencyCode) {
        NumberFormat format = NumberFormat.getCurrencyInstance(Locale.getDefault());
        format.setCurrency(Currency.getInstance(currencyCode));
        try {
            products.put(itemId, new JSONObject().put("mItemId", itemId).put("mItemName", itemName)
                    .put("mItemDesc", itemDesc).put("mItemPrice", itemPrice).put("mCurrencyCode", currencyCode)
                    .put("mItemPriceString", format.format(itemPrice)).put("mType", "item").put("mConsumableYN", "Y"));
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    /** Test-only hook: while true, a payment is paid. */
    public static synchronized void setPaid(boolean value) {
        paid = value;
    }

    public static synchronized IapHelper getInstance(Context context) {
        if (instance == null) instance = new IapHelper();
        return instance;
    }

    /**
     * The mode is ignored; in Samsung's helper, OPERATION_MODE_TEST_FAILURE makes every request
     * fail.
     */
    public void setOperationMode(HelperDefine.OperationMode mode) {
    }

    private static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }

    /**
     * showErrorDialog is ignored, so no dialog ever appears, where Samsung's helper shows one on
     * an error when it is true.
     */
    public boolean startPayment(String itemId, String passThroughParam, boolean showErrorDialog, OnPaymentListener listener) {
        synchronized (IapHelper.class) {
            JSONObject product = products.get(itemId);
            if (product == null || !paid) {
                ErrorVo error = product == null ? new ErrorVo(HelperDefine.IAP_ERROR_ITEM_UNAVAILABLE, "Item unavailable")
                        : new ErrorVo(HelperDefine.IAP_PAYMENT_IS_CANCELED, "Payment canceled");
                post(() -> listener.onPayment(error, null));
                return true;
            }
            try {
                JSONObject purchase = new JSONObject(product.toString()).put("mPurchaseId", UUID.randomUUID().toString())
                        .put("mPaymentId", UUID.randomUUID().toString()).put("mPurchaseDate", System.currentTimeMillis())
                        .put("mPassThroughParam", passThroughParam);
                owned.put(purchase.getString("mPurchaseId"), purchase);
                PurchaseVo vo = new PurchaseVo(purchase.toString());
                post(() -> listener.onPayment(new ErrorVo(HelperDefine.IAP_ERROR_NONE, ""), vo));
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
        }
        return true;
    }

    /**
     * productType is ignored, so every unconsumed purchase is listed whatever the type, where
     * Samsung's helper filters by item, subscription or all.
     */
    public boolean getOwnedList(String productType, OnGetOwnedListListener listener) {
        ArrayList<OwnedProductVo> list = new ArrayList<>();
        synchronized (IapHelper.class) {
            for (JSONObject o : owned.values()) list.add(new OwnedProductVo(o.toString()));
        }
        post(() -> listener.onGetOwnedProducts(new ErrorVo(HelperDefine.IAP_ERROR_NONE, ""), list));
        return true;
    }

    /**
     * An empty productIds splits to one empty id and gives an empty list here, where Samsung's
     * helper returns every registered product.
     */
    public boolean getProductsDetails(String productIds, OnGetProductsDetailsListener listener) {
        ArrayList<ProductVo> list = new ArrayList<>();
        synchronized (IapHelper.class) {
            for (String id : productIds.split(",")) {
                JSONObject p = products.get(id.trim());
                if (p != null) list.add(new ProductVo(p.toString()));
            }
        }
        post(() -> listener.onGetProducts(new ErrorVo(HelperDefine.IAP_ERROR_NONE, ""), list));
        return true;
    }

    public boolean consumePurchasedItems(String purchaseIds, OnConsumePurchasedItemsListener listener) {
        ArrayList<ConsumeVo> list = new ArrayList<>();
        synchronized (IapHelper.class) {
            for (String id : purchaseIds.split(",")) {
                boolean removed = owned.remove(id.trim()) != null;
                list.add(new ConsumeVo("{\"mPurchaseId\":" + JSONObject.quote(id.trim()) + ",\"mStatusCode\":" + (removed ? 0 : 1) + "}"));
            }
        }
        post(() -> listener.onConsumePurchasedItems(new ErrorVo(HelperDefine.IAP_ERROR_NONE, ""), list));
        return true;
    }
}
