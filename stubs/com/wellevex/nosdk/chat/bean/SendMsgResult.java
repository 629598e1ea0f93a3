/*
 * Working replacement of the maker's chat library (a separate library, not to be had), written from
 * its callers (OmniChatApiManager and callback/chat/MainThread*): called members only.
 */
package com.wellevex.nosdk.chat.bean;

public class SendMsgResult {
    public SendMsgParam param;
    /** The message as the server stored it; null when sending failed. */
    public Message message;
}
