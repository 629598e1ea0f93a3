/*
 * Working replacement of the maker's chat library (a separate library, not to be had), written from
 * its callers (OmniChatApiManager and callback/chat/MainThread*): called members only.
 */
package com.wellevex.nosdk.chat.bean;

public class ContactItem {
    public Contact contact;
    /** Null when it is no longer kept locally. */
    public Message lastMessage;
}
