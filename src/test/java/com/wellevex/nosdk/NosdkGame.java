package com.wellevex.nosdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.netease.uno.UnoActivity;
import com.wellevex.common.TestApp;
import com.wellevex.nosdk.bean.User;
import com.wellevex.nosdk.callback.OnSdkCallback;
import com.wellevex.nosdk.callback.OnSdkSingleCallback;
import com.wellevex.nosdk.callback.SdkInitCallback;
import com.wellevex.nosdk.callback.SdkLoginCallback;
import com.wellevex.nosdk.channel.ChannelType;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** Test helper: the engine's part of a start (backend, the game's launcher activity, SDK init, guest login) and results. */
public final class NosdkGame {
    public final List<String> results = new CopyOnWriteArrayList<>();
    public Activity activity;
    public ActivityController<UnoActivity> controller;

    /** Starts the app and the backend stand-in and inits the SDK as the engine does. */
    public static NosdkGame start() throws Exception {
        NosdkGame game = new NosdkGame();
        TestApp.start();
        game.controller = Robolectric.buildActivity(UnoActivity.class).setup();
        game.activity = game.controller.get();
        OmniSdkApiManager.getInstance().init(game.activity, "1001", "uno-test-key-001", new SdkInitCallback() {
            @Override
            public void onSuccess() {
                game.results.add("init");
            }

            @Override
            public void onFailure(int code, String msg) {
                game.results.add(code + " " + msg);
            }
        });
        assertEquals("init", game.next());
        return game;
    }

    /** A guest login; returns the user. */
    public User guestLogin() throws Exception {
        User[] user = new User[1];
        OmniSdkApiManager.getInstance().login(ChannelType.LOGIN_GUEST, new SdkLoginCallback() {
            @Override
            public void onSuccess(User u) {
                user[0] = u;
                results.add("login");
            }

            @Override
            public void onFailure(int code, String msg) {
                results.add(code + " " + msg);
            }
        });
        // The privacy box of a new account: the player agrees.
        TestApp.await(() -> {
            android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
            if (dialog != null && dialog.isShowing()) {
                for (int id : new int[]{R.id.btn_agree, R.id.btn_agree_2}) {
                    android.view.View agree = dialog.findViewById(id);
                    if (agree != null && agree.getVisibility() == android.view.View.VISIBLE) agree.performClick();
                }
            }
            return !results.isEmpty();
        });
        assertEquals("login", next());
        return user[0];
    }

    /** Waits for the next result and takes it. */
    public String next() throws Exception {
        assertTrue("no result", TestApp.await(() -> !results.isEmpty()));
        return results.remove(0);
    }

    /** A callback that records "ok data" or "code msg". */
    public <T> OnSdkCallback<T> callback() {
        return new OnSdkCallback<T>() {
            @Override
            public void onSuccess(T data) {
                results.add("ok " + data);
            }

            @Override
            public void onFailed(int code, String msg) {
                results.add(code + " " + msg);
            }
        };
    }

    /** A single callback that records its data. */
    public <T> OnSdkSingleCallback<T> single() {
        return data -> results.add(String.valueOf(data));
    }

    public void exit() {
        OmniSdkApiManager.getInstance().exitSdk();
    }
}
