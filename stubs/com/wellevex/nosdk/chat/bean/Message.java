/*
 * Working replacement of the maker's chat library (a separate library, not to be had), written from
 * its callers (OmniChatApiManager and callback/chat/MainThread*): called members only.
 */
package com.wellevex.nosdk.chat.bean;

public class Message {
    public String msgId;
    public String dialogueId;
    public int chatType;
    public String senderId;
    public String targetId;
    public String content;
    /** When the server took it, ms since the epoch. */
    public long time;
}
