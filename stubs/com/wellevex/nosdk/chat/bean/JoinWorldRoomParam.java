/*
 * Working replacement of the maker's chat library (a separate library, not to be had), written from
 * its callers (OmniChatApiManager and callback/chat/MainThread*): called members only.
 */
package com.wellevex.nosdk.chat.bean;

public class JoinWorldRoomParam {
    /** The world room to enter; empty: the server picks one with room left. */
    public String roomId;
}
