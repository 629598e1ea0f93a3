/*
 * Working replacement of the maker's chat library (a separate library, not to be had), written from
 * its callers (OmniChatApiManager and callback/chat/MainThread*): called members only.
 */
package com.wellevex.nosdk.chat.bean;

public class SendMsgParam {
    public static final int CHAT_TYPE_PRIVATE = 1;
    public static final int CHAT_TYPE_WORLD = 2;

    public int chatType;
    /** The receiver's user id (private) or the world room id (world). */
    public String targetId;
    public String content;
}
