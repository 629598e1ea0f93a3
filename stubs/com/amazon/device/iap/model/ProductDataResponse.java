/* Plain stand-in for Amazon IAP's ProductDataResponse (part of the PurchasingService stand-in). */
package com.amazon.device.iap.model;

import java.util.Map;

public final class ProductDataResponse {
    public enum RequestStatus { SUCCESSFUL, FAILED, NOT_SUPPORTED }

    private final RequestId requestId;
    private final RequestStatus requestStatus;
    private final Map<String, Product> productData;

    public ProductDataResponse(RequestId requestId, RequestStatus requestStatus, Map<String, Product> productData) {
        this.requestId = requestId;
        this.requestStatus = requestStatus;
        this.productData = productData;
    }

    public RequestId getRequestId() {
        return requestId;
    }

    public RequestStatus getRequestStatus() {
        return requestStatus;
    }

    /**
     * Unknown SKUs are just left out here; the Amazon response also reports them through
     * getUnavailableSkus.
     */
    public Map<String, Product> getProductData() {
        return productData;
    }

    @Override
    public String toString() {
        return "(requestId=" + requestId + ", status=" + requestStatus + ", products=" + productData + ")";
    }
}
