/*
 * Forwards every broadcast it receives to an optional listener without reading the intent. ACTION
 * is the action string a caller can register it for.
 */
package com.netease.uno.googlepayutil;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/** Tells its listener when the store announces that the purchases changed (ACTION). */
public class IabBroadcastReceiver extends BroadcastReceiver {
    public interface IabBroadcastListener {
        void receivedBroadcast();
    }

    public static final String ACTION = "com.android.vending.billing.PURCHASES_UPDATED";

    private final IabBroadcastListener mListener;

    public IabBroadcastReceiver(IabBroadcastListener listener) {
        mListener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // With a null listener the receiver does nothing at all.
        if (mListener != null) mListener.receivedBroadcast();
    }
}
