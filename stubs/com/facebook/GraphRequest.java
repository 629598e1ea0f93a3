/* Plain stand-in for the Facebook SDK's GraphRequest (login, graph and share are not rebuilt; see LoginManager). */
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Answers the graph paths the app asks for from the signed-in test account (see LoginManager):
 * the user itself, its permissions and its friends (none), and deletes of an object (success);
 * an absent or expired token gets error 190.
 */
public class GraphRequest {
    public interface Callback {
        void onCompleted(GraphResponse response);
    }

    public interface GraphJSONArrayCallback {
        void onCompleted(JSONArray objects, GraphResponse response);
    }

    private final AccessToken token;
    private final String graphPath;
    private final Callback callback;
    private final HttpMethod method;
    private Bundle parameters;

    public GraphRequest(AccessToken token, String graphPath, Bundle parameters, HttpMethod method, Callback callback) {
        this.token = token;
        this.graphPath = graphPath;
        this.parameters = parameters == null ? new Bundle() : parameters;
        this.callback = callback;
        this.method = method;
    }

    public static GraphRequest newDeleteObjectRequest(AccessToken token, String id, Callback callback) {
        return new GraphRequest(token, id, null, HttpMethod.DELETE, callback);
    }

    public static GraphRequest newGraphPathRequest(AccessToken token, String graphPath, Callback callback) {
        return new GraphRequest(token, graphPath, null, HttpMethod.GET, callback);
    }

    public static GraphRequest newMyFriendsRequest(AccessToken token, GraphJSONArrayCallback callback) {
        return new GraphRequest(token, "me/friends", null, HttpMethod.GET,
                response -> callback.onCompleted(response.getJSONObject() == null ? null : response.getJSONObject().optJSONArray("data"), response));
    }

    public void setParameters(Bundle parameters) {
        this.parameters = parameters;
    }

    public Bundle getParameters() {
        return parameters;
    }

    /**
     * The request is answered on the calling thread without any network call, and only the
     * callback is posted to the main thread; the SDK sends the request to the Graph API in the
     * background.
     */
    public void executeAsync() {
        GraphResponse response = execute();
        new Handler(Looper.getMainLooper()).post(() -> callback.onCompleted(response));
    }

    /**
     * Parameters such as fields are ignored here, so a path always gets the same whole object.
     */
    private GraphResponse execute() {
        if (token == null || token.isExpired()) {
            return new GraphResponse(null, new FacebookRequestError(190, 463, "Error validating access token: Session has expired"));
        }
        String path = graphPath.startsWith("/") ? graphPath.substring(1) : graphPath;
        if (path.startsWith("me/") || path.equals("me")) path = token.getUserId() + path.substring(2);
        try {
            if (method == HttpMethod.DELETE) {
                return new GraphResponse(new JSONObject().put("success", true), null);
            }
            if (path.equals(token.getUserId())) {
                return new GraphResponse(com.facebook.login.LoginManager.testUser(token.getUserId()), null);
            }
            if (path.equals(token.getUserId() + "/permissions")) {
                JSONArray data = new JSONArray();
                for (String p : token.getPermissions()) data.put(new JSONObject().put("permission", p).put("status", "granted"));
                return new GraphResponse(new JSONObject().put("data", data), null);
            }
            if (path.equals(token.getUserId() + "/friends")) {
                return new GraphResponse(new JSONObject().put("data", new JSONArray())
                        .put("summary", new JSONObject().put("total_count", 0)), null);
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        // Any path other than the ones above gets error 803 here, where the real API would look it
        // up on the server.
        return new GraphResponse(null, new FacebookRequestError(803, 0, "Some of the aliases you requested do not exist: " + graphPath));
    }
}
