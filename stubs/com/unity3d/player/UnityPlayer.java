/*
 * Plain stand-in for the Unity engine's player (a host program, not rebuilt). It holds the current
 * activity and keeps every message the Android side sends to the engine, so the start example and
 * the tests can read them; each message is logged too.
 */
package com.unity3d.player;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

public class UnityPlayer extends FrameLayout {
    public static Activity currentActivity;

    /** Every message sent to the engine, as "object|method|payload", oldest first. */
    public static final List<String> messages = new ArrayList<>();

    public UnityPlayer(Context context) {
        super(context);
    }

    public static void UnitySendMessage(String gameObject, String method, String payload) {
        String message = gameObject + "|" + method + "|" + payload;
        synchronized (messages) {
            messages.add(message);
        }
        Log.i("UnityPlayer", "UnitySendMessage " + message);
    }
}
