/*
 * Plain stand-in for the login kit (a sign-in service, not rebuilt): a token grant opens the kit's
 * SnapKitActivity, which grants a token of the test account at once and closes, so the project goes
 * on to its own server calls; the user data of that account is answered from the token. Callbacks
 * run on the main thread.
 */
package com.belrorix.loginkit;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.belrorix.corekit.SnapKitActivity;
import com.belrorix.loginkit.exceptions.AccessTokenException;
import com.belrorix.loginkit.exceptions.UserDataException;
import com.belrorix.loginkit.models.UserDataResult;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class SnapLogin {
    private final Context context;
    private final List<LoginStateCallback> stateCallbacks = new ArrayList<>();
    private LoginResultCallback grantCallback;
    private String token;

    SnapLogin(Context context) {
        this.context = context.getApplicationContext();
    }

    private static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }

    public boolean isUserLoggedIn() {
        return token != null;
    }

    public void addLoginStateCallback(LoginStateCallback callback) {
        stateCallbacks.add(callback);
    }

    public void removeLoginStateCallback(LoginStateCallback callback) {
        stateCallbacks.remove(callback);
    }

    public void startTokenGrant(LoginResultCallback callback) {
        grantCallback = callback;
        callback.onStart();
        for (LoginStateCallback c : new ArrayList<>(stateCallbacks)) c.onStart();
        Intent intent = new Intent(context, SnapKitActivity.class);
        if (!(context instanceof Activity)) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /** Called by SnapKitActivity: the grant of the test account's token. */
    public void onTokenGranted() {
        token = UUID.randomUUID().toString();
        String granted = token;
        LoginResultCallback callback = grantCallback;
        grantCallback = null;
        if (callback != null) callback.onSuccess(granted);
        for (LoginStateCallback c : new ArrayList<>(stateCallbacks)) c.onSuccess(granted);
    }

    public void fetchAccessToken(AccessTokenResultCallback callback) {
        String t = token;
        post(() -> {
            if (t != null) callback.onSuccess(t);
            else callback.onFailure(new AccessTokenException("No access token"));
        });
    }

    public void clearToken() {
        token = null;
        for (LoginStateCallback c : new ArrayList<>(stateCallbacks)) c.onLogout();
    }

    public void fetchUserData(UserDataQuery query, UserDataResultCallback callback) {
        String t = token;
        post(() -> {
            if (t == null) {
                callback.onFailure(new UserDataException(UserDataException.Status.UNAUTHORIZED_ACCESS_ERROR));
            } else {
                callback.onSuccess(new UserDataResult(new UserDataResult.MeData(
                        query.fields.contains("externalId") ? "snap-test-user" : null,
                        query.fields.contains("displayName") ? "Snap Tester" : null,
                        query.fields.contains("bitmoji") ? new UserDataResult.BitmojiData("") : null)));
            }
        });
    }
}
