/*
 * Working replacement of the maker's chat library (a separate library, not to be had), written from
 * its callers (OmniChatApiManager and callback/chat/MainThread*): called members only.
 */
package com.wellevex.nosdk.chat.bean;

import java.util.ArrayList;
import java.util.List;

public class QueryWorldRoomListResult {
    public static class Room {
        public String roomId;
        public int online;
    }

    public int page;
    public int total;
    public boolean hasMore;
    public List<Room> rooms = new ArrayList<>();
}
