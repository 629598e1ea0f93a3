/*
 * Working replacement of the maker's chat library (a separate library, not to be had), written from
 * its callers (OmniChatApiManager and callback/chat/MainThread*): called members only.
 */
package com.wellevex.nosdk.chat.bean;

public class ConnectedData {
    public String userId;
    /** The world room the user is in, or null. */
    public String worldRoomId;
}
