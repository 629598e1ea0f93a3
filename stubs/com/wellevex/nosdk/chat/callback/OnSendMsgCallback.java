/*
 * Working replacement of the maker's chat library (a separate library, not to be had), written from
 * its callers (OmniChatApiManager and callback/chat/MainThread*): called members only.
 */
package com.wellevex.nosdk.chat.callback;

import com.wellevex.nosdk.chat.bean.SendMsgResult;

public interface OnSendMsgCallback {
    void onSuccess(SendMsgResult sendMsgResult);

    void onFailed(SendMsgResult sendMsgResult, int code, String msg);
}
