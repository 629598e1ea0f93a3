/*
 * Working replacement of the maker's chat library (a separate library, not to be had), written from
 * its callers (OmniChatApiManager and callback/chat/MainThread*): called members only.
 */
package com.wellevex.nosdk.chat.bean;

public class LoginParam {
    public String gameId;
    public String userId;
    /** The SDK login token of the user. */
    public String noSdkToken;
    /** Non-zero: the server puts the user in a world room at login. */
    public int worldAllot;
}
