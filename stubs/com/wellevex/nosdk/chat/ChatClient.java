/*
 * Working replacement of the maker's chat library (a separate library, not to be had), written from
 * its callers (OmniChatApiManager and callback/chat/MainThread*): called members only. Requests go
 * as JSON POSTs to EnvApiManager's chat https URL (answers {"code", "msg", "data"}, code 0 = done);
 * messages arrive over a WebSocket at its chat wss URL. Messages and contacts are kept locally in
 * SQLite, per logged-in user; history falls back to them when the server can't be asked.
 */
package com.wellevex.nosdk.chat;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import com.wellevex.common.env.EnvApiManager;
import com.wellevex.nosdk.chat.bean.ChatConfig;
import com.wellevex.nosdk.chat.bean.ConnectedData;
import com.wellevex.nosdk.chat.bean.Contact;
import com.wellevex.nosdk.chat.bean.ContactItem;
import com.wellevex.nosdk.chat.bean.JoinWorldRoomParam;
import com.wellevex.nosdk.chat.bean.LoginParam;
import com.wellevex.nosdk.chat.bean.Message;
import com.wellevex.nosdk.chat.bean.QueryWorldRoomListResult;
import com.wellevex.nosdk.chat.bean.SendMsgParam;
import com.wellevex.nosdk.chat.bean.SendMsgResult;
import com.wellevex.nosdk.chat.bi.OnChatBILogEventListener;
import com.wellevex.nosdk.chat.callback.OnEventCallback;
import com.wellevex.nosdk.chat.callback.OnSendMsgCallback;
import com.wellevex.nosdk.chat.listener.OnConnectStateChangedListener;
import com.wellevex.nosdk.chat.listener.OnContactListChangedListener;
import com.wellevex.nosdk.chat.listener.OnMessageReceiveListener;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

public class ChatClient {
    /** The code a request gets when the server can't be reached or its answer can't be read. */
    private static final int NETWORK_ERROR = -1;
    private static final int NOT_LOGGED_IN = 401;
    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");

    private interface Answer {
        void on(int code, String msg, JSONObject json);
    }

    private OkHttpClient http;
    private Store store;
    private OnChatBILogEventListener biListener;
    private OnConnectStateChangedListener connectListener;
    private OnContactListChangedListener contactListener;
    private OnMessageReceiveListener messageListener;
    /** The chat session of the login; empty when logged out. */
    private volatile String token = "";
    /** The user of the last login: the owner of the local rows, kept after logout. */
    private volatile String userId = "";
    private WebSocket socket;

    public void init(Context context, ChatConfig config) {
        long timeout = config.apiRequestTimeoutMills;
        http = new OkHttpClient.Builder().connectTimeout(timeout, TimeUnit.MILLISECONDS)
                .readTimeout(timeout, TimeUnit.MILLISECONDS).writeTimeout(timeout, TimeUnit.MILLISECONDS).build();
        store = new Store(context);
    }

    public void setChatBILogEventListener(OnChatBILogEventListener listener) {
        biListener = listener;
    }

    public void setOnConnectStateChangedListener(OnConnectStateChangedListener listener) {
        connectListener = listener;
    }

    public void setOnContactListChangedListener(OnContactListChangedListener listener) {
        contactListener = listener;
    }

    public void setOnMessageReceiveListener(OnMessageReceiveListener listener) {
        messageListener = listener;
    }

    /** Logs in to the chat server, then opens the WebSocket; the connect-state listener tells how it went. */
    public void loginChat(LoginParam param) {
        logoutChat();
        if (param == null) {
            connectFailed(NOT_LOGGED_IN, "no user: log in first");
            return;
        }
        post("/chat/login", json("gameId", param.gameId, "userId", param.userId, "token", param.noSdkToken,
                "worldAllot", param.worldAllot), (code, msg, json) -> {
            bi("chat_login", code, msg);
            if (code != 0) {
                connectFailed(code, msg);
                return;
            }
            JSONObject data = json.optJSONObject("data");
            token = data.optString("token");
            userId = data.optString("userId");
            ConnectedData connected = new ConnectedData();
            connected.userId = userId;
            connected.worldRoomId = data.isNull("worldRoomId") ? null : data.optString("worldRoomId");
            connect(connected);
        });
    }

    /**
     * Closes the WebSocket and drops the session; the local rows stay. The disconnect is told at once,
     * so that it comes before the events of a next login.
     */
    public void logoutChat() {
        token = "";
        WebSocket open = socket;
        socket = null;
        if (open == null) return;
        open.close(1000, "logout");
        if (connectListener != null) connectListener.onDisconnected(1000);
    }

    public void joinWorldRoom(JoinWorldRoomParam param, OnEventCallback<String> callback) {
        worldRoom("/chat/world/join", param, callback);
    }

    public void changeWorldRoom(JoinWorldRoomParam param, OnEventCallback<String> callback) {
        worldRoom("/chat/world/change", param, callback);
    }

    public void queryWorldRoomList(int page, int limit, OnEventCallback<QueryWorldRoomListResult> callback) {
        post("/chat/world/list", json("page", page, "limit", limit), (code, msg, json) -> {
            if (code != 0) {
                callback.onFailed(code, msg);
                return;
            }
            JSONObject data = json.optJSONObject("data");
            QueryWorldRoomListResult result = new QueryWorldRoomListResult();
            result.page = data.optInt("page");
            result.total = data.optInt("total");
            result.hasMore = data.optBoolean("hasMore");
            JSONArray rooms = data.optJSONArray("rooms");
            for (int i = 0; rooms != null && i < rooms.length(); i++) {
                QueryWorldRoomListResult.Room room = new QueryWorldRoomListResult.Room();
                room.roomId = rooms.optJSONObject(i).optString("roomId");
                room.online = rooms.optJSONObject(i).optInt("online");
                result.rooms.add(room);
            }
            callback.onSuccess(result);
        });
    }

    public void sendMsg(SendMsgParam param, OnSendMsgCallback callback) {
        post("/chat/send", json("chatType", param.chatType, "targetId", param.targetId, "content", param.content),
                (code, msg, json) -> {
                    bi("chat_send_msg", code, msg);
                    SendMsgResult result = new SendMsgResult();
                    result.param = param;
                    if (code != 0) {
                        callback.onFailed(result, code, msg);
                        return;
                    }
                    result.message = message(json.optJSONObject("data"));
                    keep(result.message, param.targetId, 0);
                    callback.onSuccess(result);
                });
    }

    /**
     * A page of a dialogue, newest first: the messages before queryMsgID (and it too when asked;
     * the newest when it is empty). From the server when logged in (and kept locally), else from
     * the local rows.
     */
    public void queryMessageHistory(String dialogueID, String queryMsgID, boolean includeQueryMsgID, int limit,
                                    OnEventCallback<List<Message>> callback) {
        post("/chat/history", json("dialogueId", dialogueID, "msgId", queryMsgID, "include", includeQueryMsgID,
                "limit", limit), (code, msg, json) -> {
            if (code == NETWORK_ERROR || code == NOT_LOGGED_IN) {
                callback.onSuccess(store.history(userId, dialogueID, queryMsgID, includeQueryMsgID, limit));
            } else if (code != 0) {
                callback.onFailed(code, msg);
            } else {
                List<Message> list = new ArrayList<>();
                JSONArray data = json.optJSONArray("data");
                for (int i = 0; data != null && i < data.length(); i++) {
                    list.add(message(data.optJSONObject(i)));
                    store.save(userId, list.get(i));
                }
                callback.onSuccess(list);
            }
        });
    }

    /** The local contacts, latest dialogue first, each with its last message when kept. */
    public void getContactList(OnEventCallback<List<ContactItem>> callback) {
        List<ContactItem> items = new ArrayList<>();
        for (Contact contact : store.contacts(userId)) {
            ContactItem item = new ContactItem();
            item.contact = contact;
            item.lastMessage = store.message(userId, contact.lastMsgId);
            items.add(item);
        }
        callback.onSuccess(items);
    }

    public void markContactHaveRead(String dialogueID) {
        store.getWritableDatabase().execSQL("UPDATE contact SET unread = 0 WHERE owner = ? AND dialogue_id = ?",
                new Object[]{userId, dialogueID});
        contactsChanged();
        post("/chat/read", json("dialogueId", dialogueID), (code, msg, json) -> {
        });
    }

    /** Deletes the local messages sent more than the given number of days ago. */
    public void deleteLocalMessage(int days) {
        store.getWritableDatabase().delete("message", "time < ?",
                new String[]{String.valueOf(System.currentTimeMillis() - days * 86_400_000L)});
    }

    private void worldRoom(String path, JoinWorldRoomParam param, OnEventCallback<String> callback) {
        post(path, json("roomId", param == null ? "" : param.roomId), (code, msg, json) -> {
            if (code == 0) callback.onSuccess(json.optString("data"));
            else callback.onFailed(code, msg);
        });
    }

    private void connect(ConnectedData connected) {
        String session = token;
        Request request = new Request.Builder().url(EnvApiManager.getChatBaseUrl() + "/chat/ws?token=" + session).build();
        socket = http.newBuilder().readTimeout(0, TimeUnit.MILLISECONDS).build().newWebSocket(request,
                new WebSocketListener() {
                    private boolean open;

                    @Override
                    public void onOpen(WebSocket webSocket, Response response) {
                        open = true;
                        syncContacts();
                        if (connectListener != null) connectListener.onConnected(connected);
                    }

                    @Override
                    public void onMessage(WebSocket webSocket, String text) {
                        try {
                            Message message = message(new JSONObject(text));
                            keep(message, message.senderId, 1);
                            if (messageListener != null) messageListener.onMessageReceive(message);
                        } catch (JSONException ignored) {
                        }
                    }

                    @Override
                    public void onClosing(WebSocket webSocket, int code, String reason) {
                        webSocket.close(code, null);
                    }

                    @Override
                    public void onClosed(WebSocket webSocket, int code, String reason) {
                        if (connectListener != null && session.equals(token)) connectListener.onDisconnected(code);
                    }

                    @Override
                    public void onFailure(WebSocket webSocket, Throwable t, Response response) {
                        if (!session.equals(token)) return;
                        if (open) {
                            if (connectListener != null) connectListener.onDisconnected(1006);
                        } else {
                            connectFailed(NETWORK_ERROR, String.valueOf(t.getMessage()));
                        }
                    }
                });
    }

    /** Replaces the local contacts with the server's after a login. */
    private void syncContacts() {
        post("/chat/contacts", new JSONObject(), (code, msg, json) -> {
            JSONArray data = json == null ? null : json.optJSONArray("data");
            if (code != 0 || data == null) return;
            SQLiteDatabase db = store.getWritableDatabase();
            db.delete("contact", "owner = ?", new String[]{userId});
            for (int i = 0; i < data.length(); i++) {
                JSONObject contact = data.optJSONObject(i);
                Message last = message(contact.optJSONObject("lastMessage"));
                store.save(userId, last);
                store.touchContact(userId, last, contact.optString("userId"), contact.optInt("unreadCount"));
            }
            contactsChanged();
        });
    }

    /** Keeps a sent or received message; a private one also moves its contact up (adding unread). */
    private void keep(Message message, String peer, int unread) {
        store.save(userId, message);
        if (message.chatType != SendMsgParam.CHAT_TYPE_PRIVATE) return;
        store.touchContact(userId, message, peer, unread);
        contactsChanged();
    }

    private void contactsChanged() {
        if (contactListener != null) contactListener.onChanged(store.contacts(userId));
    }

    private void connectFailed(int code, String msg) {
        if (connectListener != null) connectListener.onConnectFailed(code, msg);
    }

    private void bi(String type, int code, String msg) {
        if (biListener == null) return;
        Map<String, Object> data = new HashMap<>();
        data.put("code", code);
        data.put("msg", msg);
        biListener.onLogEvent(type, data);
    }

    private void post(String path, JSONObject body, Answer answer) {
        Request request = new Request.Builder().url(EnvApiManager.getChatHttpsBaseUrl() + path)
                .header("token", token).post(RequestBody.create(JSON, body.toString())).build();
        http.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                answer.on(NETWORK_ERROR, String.valueOf(e.getMessage()), null);
            }

            @Override
            public void onResponse(Call call, Response response) {
                JSONObject json;
                try (ResponseBody body = response.body()) {
                    json = new JSONObject(body.string());
                } catch (IOException | JSONException e) {
                    answer.on(NETWORK_ERROR, "HTTP " + response.code() + ": " + e.getMessage(), null);
                    return;
                }
                answer.on(json.optInt("code", NETWORK_ERROR), json.optString("msg"), json);
            }
        });
    }

    private static JSONObject json(Object... pairs) {
        JSONObject json = new JSONObject();
        try {
            for (int i = 0; i < pairs.length; i += 2) json.put((String) pairs[i], pairs[i + 1]);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
        return json;
    }

    private static Message message(JSONObject json) {
        Message message = new Message();
        message.msgId = json.optString("msgId");
        message.dialogueId = json.optString("dialogueId");
        message.chatType = json.optInt("chatType");
        message.senderId = json.optString("senderId");
        message.targetId = json.optString("targetId");
        message.content = json.optString("content");
        message.time = json.optLong("time");
        return message;
    }

    /** The local database: messages and private contacts, each row under the user it belongs to. */
    private static final class Store extends SQLiteOpenHelper {
        Store(Context context) {
            super(context, "nosdk_chat.db", null, 1);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL("CREATE TABLE message (owner TEXT, msg_id INTEGER, dialogue_id TEXT, chat_type INTEGER,"
                    + " sender_id TEXT, target_id TEXT, content TEXT, time INTEGER, PRIMARY KEY (owner, msg_id))");
            db.execSQL("CREATE TABLE contact (owner TEXT, dialogue_id TEXT, user_id TEXT, unread INTEGER,"
                    + " last_msg_id INTEGER, PRIMARY KEY (owner, dialogue_id))");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }

        void save(String owner, Message message) {
            ContentValues values = new ContentValues();
            values.put("owner", owner);
            values.put("msg_id", Long.parseLong(message.msgId));
            values.put("dialogue_id", message.dialogueId);
            values.put("chat_type", message.chatType);
            values.put("sender_id", message.senderId);
            values.put("target_id", message.targetId);
            values.put("content", message.content);
            values.put("time", message.time);
            getWritableDatabase().insertWithOnConflict("message", null, values, SQLiteDatabase.CONFLICT_REPLACE);
        }

        void touchContact(String owner, Message last, String peer, int unread) {
            getWritableDatabase().execSQL("INSERT INTO contact (owner, dialogue_id, user_id, unread, last_msg_id)"
                    + " VALUES (?, ?, ?, ?, ?) ON CONFLICT (owner, dialogue_id) DO UPDATE SET"
                    + " unread = unread + excluded.unread, last_msg_id = max(last_msg_id, excluded.last_msg_id)",
                    new Object[]{owner, last.dialogueId, peer, unread, Long.parseLong(last.msgId)});
        }

        List<Contact> contacts(String owner) {
            List<Contact> list = new ArrayList<>();
            try (Cursor c = getReadableDatabase().rawQuery("SELECT dialogue_id, user_id, unread, last_msg_id"
                    + " FROM contact WHERE owner = ? ORDER BY last_msg_id DESC", new String[]{owner})) {
                while (c.moveToNext()) {
                    Contact contact = new Contact();
                    contact.dialogueId = c.getString(0);
                    contact.userId = c.getString(1);
                    contact.unreadCount = c.getInt(2);
                    contact.lastMsgId = c.getString(3);
                    list.add(contact);
                }
            }
            return list;
        }

        Message message(String owner, String msgId) {
            List<Message> list = messages("owner = ? AND msg_id = ?", new String[]{owner, msgId}, "1");
            return list.isEmpty() ? null : list.get(0);
        }

        List<Message> history(String owner, String dialogueId, String msgId, boolean include, int limit) {
            if (TextUtils.isEmpty(msgId)) {
                return messages("owner = ? AND dialogue_id = ?", new String[]{owner, dialogueId}, String.valueOf(limit));
            }
            return messages("owner = ? AND dialogue_id = ? AND msg_id " + (include ? "<=" : "<") + " ?",
                    new String[]{owner, dialogueId, msgId}, String.valueOf(limit));
        }

        private List<Message> messages(String where, String[] args, String limit) {
            List<Message> list = new ArrayList<>();
            try (Cursor c = getReadableDatabase().query("message", new String[]{"msg_id", "dialogue_id", "chat_type",
                    "sender_id", "target_id", "content", "time"}, where, args, null, null, "msg_id DESC", limit)) {
                while (c.moveToNext()) {
                    Message message = new Message();
                    message.msgId = c.getString(0);
                    message.dialogueId = c.getString(1);
                    message.chatType = c.getInt(2);
                    message.senderId = c.getString(3);
                    message.targetId = c.getString(4);
                    message.content = c.getString(5);
                    message.time = c.getLong(6);
                    list.add(message);
                }
            }
            return list;
        }
    }
}
