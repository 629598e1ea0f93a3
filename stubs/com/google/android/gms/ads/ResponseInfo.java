/* Plain stand-in for the Google Mobile Ads SDK (AdMob): serves a blank test ad; called members only. */
package com.google.android.gms.ads;

import android.os.Bundle;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class ResponseInfo {
    private final String responseId = UUID.randomUUID().toString(), adapter;
    private final List<AdapterResponseInfo> responses = new ArrayList<>();

    /** adapter: the class of the adapter that served the ad, or null when none did. */
    public ResponseInfo(String adapter) {
        this.adapter = adapter;
        if (adapter != null) responses.add(new AdapterResponseInfo(adapter, null));
    }

    public String getResponseId() { return responseId; }
    public String getMediationAdapterClassName() { return adapter; }
    public Bundle getResponseExtras() { return new Bundle(); }
    public List<AdapterResponseInfo> getAdapterResponses() { return responses; }
}
