/*
 * Receives calls from a web page's JS bridge as a URI plus parameters, and notice that the page
 * closed.
 */
package com.wellevex.nosdk.callback;

import android.net.Uri;

import java.util.Map;

public interface OnOpenWebListener {
    void onJsBridgeCall(Uri uri, Map<String, String> params);

    void onWebClose();
}
