/*
 * Reports an outcome either as a JSON object or as an integer code with error text.
 */
package com.wellevex.push.manager;

import org.json.JSONObject;

public interface PushCallback {
    void onSuccess(JSONObject result);
    void onFailure(int code, String error);
}
