package com.wellevex.crosspromotion.network;

import org.json.JSONObject;

/**
 * Receives either a parsed JSON response or a failure code and message.
 */
public interface NetworkCallback {
    void onSuccess(JSONObject json);

    void onFailure(int code, String msg);
}
