/*
 * Working replacement of the maker's chat library (a separate library, not to be had), written from
 * its callers (OmniChatApiManager and callback/chat/MainThread*): called members only.
 */
package com.wellevex.nosdk.chat.bi;

import java.util.Map;

/** Gets the chat library's BI events (type and fields). */
public interface OnChatBILogEventListener {
    void onLogEvent(String logType, Map<?, ?> data);
}
