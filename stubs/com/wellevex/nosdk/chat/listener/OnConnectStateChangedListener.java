/*
 * Working replacement of the maker's chat library (a separate library, not to be had), written from
 * its callers (OmniChatApiManager and callback/chat/MainThread*): called members only.
 */
package com.wellevex.nosdk.chat.listener;

import com.wellevex.nosdk.chat.bean.ConnectedData;

/** The state of the chat connection (login + WebSocket). */
public interface OnConnectStateChangedListener {
    void onConnected(ConnectedData data);

    void onDisconnected(int code);

    void onConnectFailed(int code, String msg);
}
