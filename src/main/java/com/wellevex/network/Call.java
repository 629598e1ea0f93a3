package com.wellevex.network;

/**
 * One request, ready to be sent; the result goes to the callback on a network thread.
 */
public interface Call {

    void enqueue(HttpUtils.Callback callback);

    interface Factory {
        Call newCall(Request request);
    }
}
