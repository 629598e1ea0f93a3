/* Plain stand-in for Amazon IAP's PurchaseUpdatesResponse (part of the PurchasingService stand-in). */
package com.amazon.device.iap.model;

import java.util.List;

public final class PurchaseUpdatesResponse {
    public enum RequestStatus { SUCCESSFUL, FAILED, NOT_SUPPORTED }

    private final RequestId requestId;
    private final RequestStatus requestStatus;
    private final UserData userData;
    private final List<Receipt> receipts;

    public PurchaseUpdatesResponse(RequestId requestId, RequestStatus requestStatus, UserData userData, List<Receipt> receipts) {
        this.requestId = requestId;
        this.requestStatus = requestStatus;
        this.userData = userData;
        this.receipts = receipts;
    }

    public RequestId getRequestId() {
        return requestId;
    }

    public RequestStatus getRequestStatus() {
        return requestStatus;
    }

    public UserData getUserData() {
        return userData;
    }

    /**
     * All stored receipts come back at once; the Amazon response also has hasMore for further
     * pages.
     */
    public List<Receipt> getReceipts() {
        return receipts;
    }

    @Override
    public String toString() {
        return "(requestId=" + requestId + ", status=" + requestStatus + ", receipts=" + receipts + ")";
    }
}
