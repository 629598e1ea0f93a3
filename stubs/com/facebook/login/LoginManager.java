/*
 * Plain stand-in for Facebook Login (a sign-in service, not rebuilt): a login opens nothing and
 * hands the registered callback, on the main thread, a token of the device's test account with
 * the permissions asked for, so the project goes on to its own server calls. No login status is
 * kept by a Facebook app, so retrieveLoginStatus fails.
 */
package com.facebook.login;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.LoginStatusCallback;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Collection;
import java.util.Date;
import java.util.UUID;

public class LoginManager {
    private static final String TEST_USER_ID = "100000000000001";
    private static final LoginManager INSTANCE = new LoginManager();
    private FacebookCallback<LoginResult> callback;

    public static LoginManager getInstance() {
        return INSTANCE;
    }

    /** The test account's profile as the graph API gives it. */
    public static JSONObject testUser(String userId) throws JSONException {
        return new JSONObject().put("id", userId).put("name", "Test User").put("first_name", "Test")
                .put("last_name", "User").put("email", "tester@example.com").put("picture",
                        new JSONObject().put("data", new JSONObject().put("url", "").put("width", 256).put("height", 256)));
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        this.callback = callback;
    }

    public void retrieveLoginStatus(Context context, LoginStatusCallback statusCallback) {
        new Handler(Looper.getMainLooper()).post(statusCallback::onFailure);
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        logIn(permissions);
    }

    public void logInWithReadPermissions(Fragment fragment, Collection<String> permissions) {
        logIn(permissions);
    }

    private void logIn(Collection<String> permissions) {
        AccessToken token = new AccessToken("EAAT" + UUID.randomUUID().toString().replace("-", ""), TEST_USER_ID,
                permissions, new Date(System.currentTimeMillis() + 60L * 24 * 3600 * 1000));
        new Handler(Looper.getMainLooper()).post(() -> {
            AccessToken.setCurrentAccessToken(token);
            if (callback != null) callback.onSuccess(new LoginResult(token));
        });
    }

    public void logOut() {
        AccessToken.setCurrentAccessToken(null);
    }
}
