/*
 * Delivers a product query: a list of ProductInfo on success, or an error code and message on
 * failure.
 */
package com.wellevex.nosdk.callback;

import com.wellevex.nosdk.bean.ProductInfo;

import java.util.List;

/**
 * 商品信息查询结果
 */

public interface OnQueryProductInfoCallback {
    void onSuccess(List<ProductInfo> productDatas);

    void onFailure(int errorCode, String message);
}
