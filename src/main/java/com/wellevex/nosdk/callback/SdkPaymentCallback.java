/*
 * Reports a payment result through a Bundle whose entries are keyed by the KEY_ constants below.
 * The failure callback also gets a Bundle, plus an error code and message, so order details stay
 * readable after a failed purchase.
 */
package com.wellevex.nosdk.callback;

import android.os.Bundle;

public interface SdkPaymentCallback {

    /**
     * 用户账户ID
     */
    String KEY_ACCOUNT_ID = "aid";
    /**
     * 商品ID
     */
    String KEY_GOODS_ID = "goods_id";
    /**
     * SDK商品代号（渠道商品代号）
     */
    String KEY_PAY_CHANNEL_PRODUCT_ID = "channel_product_id";
    /**
     * 原价
     */
    String KEY_PRICE = "price";
    /**
     * 渠道原价
     */
    String KEY_STORE_PRICE = "store_price";
    /**
     * 渠道币种号
     */
    String KEY_PRICE_CURRENCY_CODE = "price_currency_code";
    /**
     * sdk生成的订单号
     */
    String KEY_SDK_ORDER_ID = "sdk_order_id";
    /**
     * 支付渠道组
     */
    String KEY_PAY_CHANNEL_GROUP_ID = "channel_group_id";
    /**
     * 支付渠道ID
     */
    String KEY_PAY_CHANNEL_ID = "pay_channel_id";
    /**
     * 支付扩展信息
     */
    String KEY_GAME_EXT_INFO = "game_ext_info";

    void onPaymentSuccess(Bundle paymentInfo);

    void onPaymentFailure(Bundle paymentInfo, int errorCode, String errorMsg);
}
