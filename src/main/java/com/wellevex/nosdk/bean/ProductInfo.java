/*
 * Describes a store product for the payment flow. An instance starts from format, which reads only
 * the identifying fields from server JSON. It is then filled further by readInfo from a
 * PayOrderInfo or by the setters. toJsonArray serializes a list of instances back to a JSON array
 * string, and string fields still null there are dropped from the output, since JSONObject.put
 * with a null value removes the key.
 */
package com.wellevex.nosdk.bean;

import android.text.TextUtils;

import com.wellevex.nosdk.channel.pay.contact.PayOrderInfo;

import java.util.Currency;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProductInfo {
    private int goodsID;
    private String payment;
    private String productID;
    private long storePrice;
    private String currencyCode;
    private String currencySymbol;
    private String title;
    private String description;
    private String extInfo;
    private String symbolPrice;

    /**
     * Returns null for null input. Otherwise only goodsID, payment and productID are set, with
     * optInt giving 0 and optString giving an empty string for missing keys.
     */
    public static ProductInfo format(JSONObject productInfo) {
        if (productInfo == null) {
            return null;
        }

        ProductInfo productData = new ProductInfo();
        productData.goodsID = productInfo.optInt("goodsID");
        productData.payment = productInfo.optString("payment");
        productData.productID = productInfo.optString("productID");

        return productData;
    }

    /**
     * Returns an empty string, not "[]", when the list is null or empty. Null entries are skipped,
     * so a list holding only nulls yields "[]". Every object written gets an empty discountInfo
     * object.
     */
    public static String toJsonArray(List<ProductInfo> productDatas) {
        if (productDatas == null || productDatas.isEmpty()) {
            return "";
        }
        JSONArray array = new JSONArray();
        for (ProductInfo productData : productDatas) {
            if (productData == null) {
                continue;
            }
            JSONObject jo = new JSONObject();
            try {
                jo.put("goodsID", productData.getGoodsID());
                jo.put("payment", productData.getPayment());
                jo.put("productID", productData.getProductID());

                jo.put("storePrice", productData.getStorePrice());
                jo.put("currencyCode", productData.getCurrencyCode());
                jo.put("currencySymbol", productData.getCurrencySymbol());
                jo.put("title", productData.getTitle());
                jo.put("description", productData.getDescription());

                jo.put("extInfo", productData.getExtInfo());
                jo.put("symbolPrice", productData.getSymbolPrice());
                jo.put("discountInfo", new JSONObject());
            } catch (JSONException e) {
                e.printStackTrace();
            }

            array.put(jo);
        }

        return array.toString();
    }

    public String getCurrencyCode() {
        return currencyCode;
    }

    public String getCurrencySymbol() {
        return currencySymbol;
    }

    public String getDescription() {
        return description;
    }

    public String getExtInfo() {
        return extInfo;
    }

    public int getGoodsID() {
        return goodsID;
    }

    public String getPayment() {
        return payment;
    }

    public String getProductID() {
        return productID;
    }

    public long getStorePrice() {
        return storePrice;
    }

    public String getSymbolPrice() {
        return symbolPrice;
    }

    public String getTitle() {
        return title;
    }

    /**
     * Overwrites the product and price fields from the order, then picks the currency symbol. It
     * uses the order's currency text if present, and otherwise the symbol the JDK knows for
     * currencyCode.
     */
    public void readInfo(PayOrderInfo orderInfo) {
        this.productID = orderInfo.getProductName();
        this.storePrice = orderInfo.getOrderTime();
        this.currencyCode = orderInfo.getAccountId();
        this.title = orderInfo.getOrderNo();
        this.description = orderInfo.getPriceText();
        this.extInfo = orderInfo.getToken();
        this.symbolPrice = orderInfo.getDescription();

        // When the order has a null or empty currency and currencyCode is "USD",
        // Currency.getInstance gives that currency's symbol for the default locale. An unknown or
        // null code throws, and the symbol falls back to an empty string.
        if (TextUtils.isEmpty(orderInfo.getCurrency())) {
            try {
                currencySymbol = Currency.getInstance(currencyCode).getSymbol();
            } catch (Exception e) {
                e.printStackTrace();
                currencySymbol = "";
            }
        } else {
            this.currencySymbol = orderInfo.getCurrency();
        }

    }

    public void setCurrencyCode(String currencyCode) {
        this.currencyCode = currencyCode;
    }

    public void setCurrencySymbol(String currencySymbol) {
        this.currencySymbol = currencySymbol;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setExtInfo(String extInfo) {
        this.extInfo = extInfo;
    }

    public void setGoodsID(int goodsID) {
        this.goodsID = goodsID;
    }

    public void setPayment(String payment) {
        this.payment = payment;
    }

    public void setProductID(String productID) {
        this.productID = productID;
    }

    public void setStorePrice(long storePrice) {
        this.storePrice = storePrice;
    }

    public void setSymbolPrice(String symbolPrice) {
        this.symbolPrice = symbolPrice;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
