/*
 * Tests the chat facade the engine calls, OmniChatApiManager, against the test chat server after
 * the SDK init and a guest login. Listeners set in setUp, and callbacks built by result() and by
 * sent, add text lines to one events list. next(prefix) waits for the first matching line and
 * removes it, so each assertion consumes its event and a repeated prefix finds the following one.
 * A second ChatClient made by otherPlayer acts as the peer in the message tests. tearDown logs
 * both chat clients and the SDK out before exitSdk.
 */
package com.wellevex.nosdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.wellevex.common.TestApp;
import com.wellevex.nosdk.anrcanary.util.AnrUtil;
import com.wellevex.nosdk.bean.ChatLoginParam;
import com.wellevex.nosdk.bean.User;
import com.wellevex.nosdk.chat.ChatClient;
import com.wellevex.nosdk.chat.bean.ChatConfig;
import com.wellevex.nosdk.chat.bean.ConnectedData;
import com.wellevex.nosdk.chat.bean.Contact;
import com.wellevex.nosdk.chat.bean.JoinWorldRoomParam;
import com.wellevex.nosdk.chat.bean.LoginParam;
import com.wellevex.nosdk.chat.bean.Message;
import com.wellevex.nosdk.chat.bean.QueryWorldRoomListResult;
import com.wellevex.nosdk.chat.bean.SendMsgParam;
import com.wellevex.nosdk.chat.bean.SendMsgResult;
import com.wellevex.nosdk.chat.callback.OnEventCallback;
import com.wellevex.nosdk.chat.callback.OnSendMsgCallback;
import com.wellevex.nosdk.chat.listener.OnConnectStateChangedListener;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

/** The chat jobs as the engine calls OmniChatApiManager, after the SDK init and a guest login. */
@RunWith(RobolectricTestRunner.class)
public class OmniChatApiManagerTest {
    /**
     * A copy-on-write list, so next() can iterate over it while callbacks keep adding lines.
     */
    private final List<String> events = new CopyOnWriteArrayList<>();
    private final OmniChatApiManager chat = OmniChatApiManager.getInstance();
    private Application app;
    private User user;
    /**
     * Null unless the test called otherPlayer, which is why tearDown checks it before logging it
     * out.
     */
    private ChatClient other;

    @Before
    public void setUp() throws Exception {
        app = (Application) TestApp.start();
        // The ANR canary's native library is not on the JVM: its switch (kept from an earlier start) stays off.
        AnrUtil.setAnrSwitchState(app, false);
        // The host application's onCreate: with EnableChat on, this creates the chat client.
        OmniSdkApiManager.getInstance().onAppCreate(app);
        // The connect, message and contact listeners are set before any chat login in the tests,
        // so every resulting event is recorded.
        NosdkGame game = NosdkGame.start();
        chat.setConnectStateChangedListener(connectListener("", events::add));
        chat.setMessageReceiveListener(m -> events.add("received " + m.senderId + " " + m.content));
        chat.setContactListChangedListener(list -> events.add("contacts " + contacts(list)));
        // The guest user's account id is the chat user id that the assertions expect in connect
        // and message events.
        user = game.guestLogin();
    }

    @After
    public void tearDown() {
        chat.logout();
        if (other != null) other.logoutChat();
        OmniSdkApiManager.getInstance().logout();
        OmniSdkApiManager.getInstance().exitSdk();
    }

    /**
     * Writes each connect event as text, with who as a prefix to tell the clients apart. An empty
     * prefix is used for the player and "other " for the peer. For example, a peer with no world
     * room gives "other connected <id> null".
     */
    private static OnConnectStateChangedListener connectListener(String who, Consumer<String> sink) {
        return new OnConnectStateChangedListener() {
            @Override
            public void onConnected(ConnectedData data) {
                sink.accept(who + "connected " + data.userId + " " + data.worldRoomId);
            }

            @Override
            public void onDisconnected(int code) {
                sink.accept(who + "disconnected " + code);
            }

            @Override
            public void onConnectFailed(int code, String msg) {
                sink.accept(who + "failed " + code + " " + msg);
            }
        };
    }

    /**
     * Writes id:unread pairs separated by spaces and trims the trailing space. For example, two
     * contacts give "p1:3 p2:0", and an empty list gives an empty string.
     */
    private static String contacts(List<Contact> list) {
        StringBuilder text = new StringBuilder();
        for (Contact contact : list) text.append(contact.userId).append(':').append(contact.unreadCount).append(' ');
        return text.toString().trim();
    }

    /** The first event that starts with the prefix, waited for and taken out. */
    private String next(String prefix) throws Exception {
        // The one-element array carries the matched line out of the lambda. remove(Object) deletes
        // the first equal string, which is the one found. If nothing matches before the wait ends,
        // the assertion fails and prints the whole list.
        String[] found = new String[1];
        assertTrue("no event " + prefix + " in " + events, TestApp.await(() -> {
            for (String event : events) {
                if (event.startsWith(prefix)) {
                    found[0] = event;
                    return events.remove(event);
                }
            }
            return false;
        }));
        return found[0];
    }

    /**
     * Writes a success as the name followed by the converted data, and a failure as the name,
     * "failed", the code and the message. The name is what next() later matches on.
     */
    private <T> OnEventCallback<T> result(String name, java.util.function.Function<T, String> text) {
        return new OnEventCallback<T>() {
            @Override
            public void onSuccess(T data) {
                events.add(name + " " + text.apply(data));
            }

            @Override
            public void onFailed(int code, String msg) {
                events.add(name + " failed " + code + " " + msg);
            }
        };
    }

    /**
     * The tests pass an empty id to join without naming a room, and the server then answers with a
     * world-N id.
     */
    private static JoinWorldRoomParam room(String id) {
        JoinWorldRoomParam param = new JoinWorldRoomParam();
        param.roomId = id;
        return param;
    }

    private static SendMsgParam message(int type, String target, String content) {
        SendMsgParam param = new SendMsgParam();
        param.chatType = type;
        param.targetId = target;
        param.content = content;
        return param;
    }

    /**
     * Shared by both clients. A failure line ends with the content echoed back in the result's
     * param, so the test can tell which message failed.
     */
    private final OnSendMsgCallback sent = new OnSendMsgCallback() {
        @Override
        public void onSuccess(SendMsgResult result) {
            events.add("sent " + result.message.msgId);
        }

        @Override
        public void onFailed(SendMsgResult result, int code, String msg) {
            events.add("sent failed " + code + " " + msg + " " + result.param.content);
        }
    };

    /** A second player: the chat library on its own, logged in as another account. */
    private String otherPlayer() throws Exception {
        // A separate ChatClient with the default config. Its user id includes nanoTime, so each
        // run gets a fresh account. Without a world allotment, its connect event reports a null
        // room.
        other = new ChatClient();
        other.init(app, new ChatConfig.Builder().build());
        other.setOnConnectStateChangedListener(connectListener("other ", events::add));
        other.setOnMessageReceiveListener(m -> events.add("other received " + m.senderId + " " + m.content));
        LoginParam param = new LoginParam();
        param.gameId = "1001";
        param.userId = "other-" + System.nanoTime();
        param.noSdkToken = "other-token";
        other.loginChat(param);
        assertEquals("other connected " + param.userId + " null", next("other "));
        return param.userId;
    }

    @Test
    public void theAppStartCreatesTheChatClientAndLoginConnectsWithAndWithoutAParam() throws Exception {
        chat.login();
        // A login without a param connects the guest with no world room, shown as null.
        assertEquals("connected " + user.getAccountId() + " null", next("connected"));
        // The client that this start created keeps the contacts in this app's database.
        assertTrue(TestApp.await(() -> app.getDatabasePath("nosdk_chat.db").exists()));
        ChatLoginParam param = new ChatLoginParam();
        param.setWorldAllot(1);
        // Logging in again with world allotment 1 replaces the first connection.
        chat.login(param);
        // The first connection closes before the second puts the player in a world room.
        assertTrue(events.remove("disconnected 1000"));
        assertTrue(next("connected").matches("connected " + user.getAccountId() + " world-\\d+"));
    }

    @Test
    public void logoutDisconnectsAndWithoutAnSdkUserTheLoginFails() throws Exception {
        chat.login();
        next("connected");
        chat.logout();
        // Chat logout reports a disconnect with code 1000. After the SDK logout, a chat login has
        // no SDK user and fails with 401.
        assertTrue(events.remove("disconnected 1000"));
        OmniSdkApiManager.getInstance().logout();
        chat.login();
        assertTrue(next("failed").startsWith("failed 401 "));
    }

    @Test
    public void joinAndChangeAWorldRoom() throws Exception {
        chat.login();
        next("connected");
        chat.joinWorldRoom(room(""), result("join", s -> s));
        String first = next("join");
        // The first join with no id puts the player in a world-N room, and a second join is
        // refused with 1004.
        assertTrue(first, first.matches("join world-\\d+"));
        chat.joinWorldRoom(room(""), result("join", s -> s));
        assertTrue(next("join").startsWith("join failed 1004 "));
        String target = "room-" + System.nanoTime();
        chat.changeWorldRoom(room(target), result("change", s -> s));
        // Changing to a named room answers with that room's id.
        assertEquals("change " + target, next("change"));
    }

    @Test
    public void listWorldRoomsByPage() throws Exception {
        chat.login();
        next("connected");
        chat.changeWorldRoom(room("a"), result("change", s -> s));
        // A change before any join is refused with 1003.
        assertTrue(next("change").startsWith("change failed 1003 "));
        // Joining one fresh room and then changing to another leaves at least two rooms on the
        // server, so there are at least two pages of size 1.
        chat.joinWorldRoom(room("list-" + System.nanoTime()), result("join", s -> s));
        next("join");
        chat.changeWorldRoom(room("list-" + System.nanoTime()), result("change", s -> s));
        next("change");
        OnEventCallback<QueryWorldRoomListResult> page = result("page", r -> r.page + " " + r.rooms.size() + " "
                + r.hasMore + " " + r.total);
        chat.queryWorldRoomList(1, 1, page);
        String one = next("page");
        // The total is the last space-separated field. With a total of 5, page 5 reads "page 5 1
        // false 5", and page 0 is refused with 400.
        int total = Integer.parseInt(one.substring(one.lastIndexOf(' ') + 1));
        assertTrue(total >= 2);
        assertEquals("page 1 1 true " + total, one);
        chat.queryWorldRoomList(total, 1, page);
        assertEquals("page " + total + " 1 false " + total, next("page"));
        chat.queryWorldRoomList(0, 1, page);
        assertTrue(next("page").startsWith("page failed 400 "));
    }

    @Test
    public void aSentMessageReachesTheOtherPlayerAndAFailureComesBackWithCodeAndMessage() throws Exception {
        ChatLoginParam param = new ChatLoginParam();
        param.setWorldAllot(1);
        chat.login(param);
        // The connect line reads "connected <user> <room>", so index 2 is the world room id, for
        // example world-3.
        String world = next("connected").split(" ")[2];
        String peer = otherPlayer();
        chat.sendMsg(message(SendMsgParam.CHAT_TYPE_PRIVATE, peer, "hello"), sent);
        assertTrue(next("sent").matches("sent \\d+"));
        assertEquals("other received " + user.getAccountId() + " hello", next("other received"));
        other.sendMsg(message(SendMsgParam.CHAT_TYPE_PRIVATE, user.getAccountId(), "hi"), sent);
        assertEquals("received " + peer + " hi", next("received"));
        // The other player is in no world room: the server refuses.
        chat.sendMsg(message(SendMsgParam.CHAT_TYPE_WORLD, world + "-x", "all"), sent);
        // The target is a room the player never joined, and the failure text ends with the content
        // "all" echoed back.
        assertEquals("sent failed 1003 not in world room " + world + "-x all", next("sent failed"));
    }

    /** The other player sends three private messages to the player; its id. */
    private String threeMessagesFromAnotherPlayer() throws Exception {
        // Each send waits for the sender's sent line and the player's received line, so the three
        // messages arrive in order before the contact checks.
        chat.login();
        next("connected");
        String peer = otherPlayer();
        for (String text : new String[]{"one", "two", "three"}) {
            other.sendMsg(message(SendMsgParam.CHAT_TYPE_PRIVATE, user.getAccountId(), text), sent);
            next("sent");
            next("received");
        }
        return peer;
    }

    @Test
    public void contactsFollowTheMessagesAndTheReadMarks() throws Exception {
        String peer = threeMessagesFromAnotherPlayer();
        // The latest dialogue leads the list (the guest account may have older ones).
        next("contacts " + peer + ":3");
        chat.getContactList(result("list", items -> items.get(0).contact.userId + " " + items.get(0).contact.unreadCount
                + " " + items.get(0).lastMessage.content + " " + items.get(0).contact.dialogueId));
        // The split gives "list", the user id, the unread count, the last content and the dialogue
        // id, at indexes 0 to 4.
        String[] first = next("list").split(" ");
        assertEquals(peer + " 3 three", first[1] + " " + first[2] + " " + first[3]);
        chat.markContactHaveRead(first[4]);
        // Marking the dialogue read triggers a contacts line with 0 unread for the peer.
        next("contacts " + peer + ":0");
    }

    @Test
    public void historyPagesAndLocalRemoval() throws Exception {
        threeMessagesFromAnotherPlayer();
        chat.getContactList(result("dialogue", items -> items.get(0).contact.dialogueId));
        // substring(9) drops the 9-character prefix "dialogue ", which leaves the dialogue id.
        String dialogue = next("dialogue").substring(9);
        OnEventCallback<List<Message>> history = result("history", list -> {
            StringBuilder text = new StringBuilder();
            for (Message m : list) text.append(m.content).append(':').append(m.msgId).append(' ');
            return text.toString().trim();
        });
        // With an empty anchor, false and a limit of 2, the newest two come back: three, then two.
        chat.queryMessageHistory(dialogue, "", false, 2, history);
        String newest = next("history");
        assertTrue(newest, newest.matches("history three:\\d+ two:\\d+"));
        // The text after the last colon is two's message id. For example, "history three:5 two:6"
        // gives 6.
        String twoId = newest.substring(newest.lastIndexOf(':') + 1);
        chat.queryMessageHistory(dialogue, twoId, false, 2, history);
        assertTrue(next("history").matches("history one:\\d+"));
        // With two as the anchor and false, only the older one comes back. With true and a limit
        // of 5, the answer is two then one, the anchor included.
        chat.queryMessageHistory(dialogue, twoId, true, 5, history);
        assertTrue(next("history").matches("history two:\\d+ one:\\d+"));

        // Logged out, history comes from the local rows: kept for a day, gone when older than 0 days.
        chat.logout();
        chat.removeLocalMessage(1);
        chat.queryMessageHistory(dialogue, "", false, 5, history);
        assertTrue(next("history").matches("history three:\\d+ two:\\d+ one:\\d+"));
        // The short sleep puts the stored rows in the past before the 0-day removal runs.
        Thread.sleep(5);
        chat.removeLocalMessage(0);
        chat.queryMessageHistory(dialogue, "", false, 5, history);
        // An empty history gives the name followed by a space and empty text.
        assertEquals("history ", next("history"));
    }
}
