/*
 * Working replacement of the maker's chat library (a separate library, not to be had), written from
 * its callers (OmniChatApiManager and callback/chat/MainThread*): called members only.
 */
package com.wellevex.nosdk.chat.bean;

/** A private dialogue of the logged-in user. */
public class Contact {
    public String dialogueId;
    public String userId;
    public int unreadCount;
    public String lastMsgId;
}
