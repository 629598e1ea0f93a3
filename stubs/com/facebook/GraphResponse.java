/* Plain stand-in for the Facebook SDK's GraphResponse (login, graph and share are not rebuilt; see LoginManager). */
package com.facebook;

import org.json.JSONObject;

public final class GraphResponse {
    private final JSONObject json;
    private final FacebookRequestError error;

    GraphResponse(JSONObject json, FacebookRequestError error) {
        this.json = json;
        this.error = error;
    }

    public JSONObject getJSONObject() {
        return json;
    }

    public JSONObject getJsonObject() {
        return json;
    }

    public String getRawResponse() {
        return json == null ? null : json.toString();
    }

    public FacebookRequestError getError() {
        return error;
    }

    @Override
    public String toString() {
        // The code comes only from whether an error is set, not from an actual HTTP reply.
        return "{Response:  responseCode: " + (error == null ? 200 : 400) + ", graphObject: " + json + ", error: " + error + "}";
    }
}
