/*
 * Working replacement of the maker's chat library (a separate library, not to be had), written from
 * its callers (OmniChatApiManager and callback/chat/MainThread*): called members only.
 */
package com.wellevex.nosdk.chat.callback;

/** The result of a chat request: the data, or the server's (or the network's, -1) code and message. */
public interface OnEventCallback<T> {
    void onSuccess(T data);

    void onFailed(int code, String msg);
}
