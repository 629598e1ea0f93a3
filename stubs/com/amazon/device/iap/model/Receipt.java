/* Plain stand-in for Amazon IAP's Receipt (part of the PurchasingService stand-in). */
package com.amazon.device.iap.model;

public final class Receipt {
    /**
     * No purchase date, cancel date or isCanceled here, unlike the Amazon receipt.
     */
    private final String receiptId;
    private final String sku;
    private final ProductType productType;

    public Receipt(String receiptId, String sku, ProductType productType) {
        this.receiptId = receiptId;
        this.sku = sku;
        this.productType = productType;
    }

    public String getReceiptId() {
        return receiptId;
    }

    public String getSku() {
        return sku;
    }

    public ProductType getProductType() {
        return productType;
    }

    @Override
    public String toString() {
        return "(receiptId=" + receiptId + ", sku=" + sku + ", productType=" + productType + ")";
    }
}
