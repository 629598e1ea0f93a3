/*
 * Plain stand-in for the maker's chat server (chat.platform.example and chat-ws.platform.example,
 * part of the backend stand-in), answering what the chat library's replacement asks: JSON POSTs
 * answered {"code", "msg", "data"} (code 0 = done, 401 = no session, 400 = bad request, 1003 = not
 * in that world room, 1004 = already in a world room), and a WebSocket that pushes each message to
 * the users it is for. The WebSocket (RFC 6455 handshake and frames, text out, close and ping in)
 * listens on its own loopback port; the chat-ws path of the backend redirects there.
 */
package server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class ChatRoutes {
    private static final String HTTPS = "/chat.platform.example/chat/";
    private static final String WSS = "/chat-ws.platform.example/chat/ws";
    private static final int PRIVATE = 1;
    private static final int WORLD = 2;
    private static final int ROOM_SIZE = 50;
    private static final int MAX_SOCKETS = 32;
    private static final String GUID = "258EAFA5-E914-47DA-95CA-C5AB0DC85B11";

    /** All state below is guarded by LOCK. */
    private static final Object LOCK = new Object();
    private static final Map<String, String> SESSIONS = new LinkedHashMap<>();
    private static final Map<String, String> WORLD_OF = new LinkedHashMap<>();
    private static final Map<String, Set<String>> ROOMS = new LinkedHashMap<>();
    private static final List<JSONObject> MESSAGES = new ArrayList<>();
    private static final Map<String, Long> READ_UP_TO = new LinkedHashMap<>();
    private static final Map<String, List<DataOutputStream>> SOCKETS = new LinkedHashMap<>();

    private interface Endpoint {
        Object answer(String user, JSONObject body) throws Exception;
    }

    private static final class Refusal extends Exception {
        final int code;

        Refusal(int code, String msg) {
            super(msg);
            this.code = code;
        }
    }

    private ChatRoutes() {
    }

    public static void register() throws IOException {
        ServerSocket listener = new ServerSocket(0, MAX_SOCKETS, InetAddress.getLoopbackAddress());
        ExecutorService pool = Executors.newFixedThreadPool(MAX_SOCKETS + 1, r -> {
            Thread thread = new Thread(r, "chat-ws");
            thread.setDaemon(true);
            return thread;
        });
        pool.execute(() -> {
            while (true) {
                try {
                    Socket socket = listener.accept();
                    pool.execute(() -> serveSocket(socket));
                } catch (IOException e) {
                    return;
                }
            }
        });
        BackendServer.on(WSS, call -> {
            BackendServer.Reply reply = new BackendServer.Reply(307, "text/plain", new byte[0]);
            reply.headers.put("Location", "http://127.0.0.1:" + listener.getLocalPort() + "/chat/ws?" + call.query);
            return reply;
        });
        route("login", ChatRoutes::login);
        route("world/join", (user, body) -> {
            if (WORLD_OF.containsKey(user)) throw new Refusal(1004, "already in world room " + WORLD_OF.get(user));
            return enter(user, body.optString("roomId"));
        });
        route("world/change", (user, body) -> {
            if (!WORLD_OF.containsKey(user)) throw new Refusal(1003, "not in a world room");
            if (body.optString("roomId").isEmpty()) throw new Refusal(400, "roomId is required");
            return enter(user, body.optString("roomId"));
        });
        route("world/list", ChatRoutes::list);
        route("send", ChatRoutes::send);
        route("history", ChatRoutes::history);
        route("contacts", ChatRoutes::contacts);
        route("read", (user, body) -> {
            READ_UP_TO.put(user + "\n" + body.optString("dialogueId"), (long) MESSAGES.size());
            return null;
        });
    }

    private static void route(String path, Endpoint endpoint) {
        BackendServer.on(HTTPS + path, call -> {
            JSONObject body = call.body.length == 0 ? new JSONObject() : new JSONObject(call.text());
            JSONObject out = new JSONObject();
            synchronized (LOCK) {
                String user = SESSIONS.get(String.valueOf(call.header("token")));
                try {
                    if (user == null && !path.equals("login")) throw new Refusal(401, "not logged in");
                    out.put("data", endpoint.answer(user, body)).put("code", 0).put("msg", "success");
                } catch (Refusal refusal) {
                    out.put("code", refusal.code).put("msg", refusal.getMessage());
                }
            }
            return BackendServer.Reply.json(out.toString());
        });
    }

    private static Object login(String ignored, JSONObject body) throws Exception {
        String user = body.optString("userId");
        if (user.isEmpty() || body.optString("token").isEmpty()) throw new Refusal(400, "userId and token are required");
        String session = UUID.randomUUID().toString();
        SESSIONS.put(session, user);
        if (body.optInt("worldAllot") != 0 && !WORLD_OF.containsKey(user)) enter(user, "");
        return new JSONObject().put("token", session).put("userId", user)
                .put("worldRoomId", WORLD_OF.containsKey(user) ? WORLD_OF.get(user) : JSONObject.NULL);
    }

    /** Moves the user into a world room: the given one (made when new), else the first with room left. */
    private static String enter(String user, String roomId) {
        if (roomId.isEmpty()) {
            for (Map.Entry<String, Set<String>> room : ROOMS.entrySet()) {
                if (room.getValue().size() < ROOM_SIZE) {
                    roomId = room.getKey();
                    break;
                }
            }
            if (roomId.isEmpty()) roomId = "world-" + (ROOMS.size() + 1);
        }
        leave(user);
        ROOMS.computeIfAbsent(roomId, k -> new LinkedHashSet<>()).add(user);
        WORLD_OF.put(user, roomId);
        return roomId;
    }

    private static void leave(String user) {
        String old = WORLD_OF.remove(user);
        if (old != null) ROOMS.get(old).remove(user);
    }

    private static Object list(String user, JSONObject body) throws Exception {
        int page = body.optInt("page", 1);
        int limit = body.optInt("limit", 20);
        if (page < 1 || limit < 1) throw new Refusal(400, "page and limit start at 1");
        List<String> ids = new ArrayList<>(ROOMS.keySet());
        JSONArray rooms = new JSONArray();
        for (int i = (page - 1) * limit; i < Math.min(ids.size(), page * limit); i++) {
            rooms.put(new JSONObject().put("roomId", ids.get(i)).put("online", ROOMS.get(ids.get(i)).size()));
        }
        return new JSONObject().put("page", page).put("total", ids.size())
                .put("hasMore", page * limit < ids.size()).put("rooms", rooms);
    }

    private static Object send(String user, JSONObject body) throws Exception {
        String target = body.optString("targetId");
        if (body.optString("content").isEmpty()) throw new Refusal(400, "empty message");
        String dialogue;
        List<String> to = new ArrayList<>();
        if (body.optInt("chatType") == PRIVATE) {
            if (target.isEmpty() || target.equals(user)) throw new Refusal(400, "no receiver");
            dialogue = "p2p:" + (user.compareTo(target) < 0 ? user + ":" + target : target + ":" + user);
            to.add(target);
        } else if (body.optInt("chatType") == WORLD) {
            if (!target.equals(WORLD_OF.get(user))) throw new Refusal(1003, "not in world room " + target);
            dialogue = "world:" + target;
            to.addAll(ROOMS.get(target));
            to.remove(user);
        } else {
            throw new Refusal(400, "unknown chat type");
        }
        JSONObject message = new JSONObject().put("msgId", String.valueOf(MESSAGES.size() + 1))
                .put("dialogueId", dialogue).put("chatType", body.optInt("chatType")).put("senderId", user)
                .put("targetId", target).put("content", body.optString("content"))
                .put("time", System.currentTimeMillis());
        MESSAGES.add(message);
        for (String receiver : to) {
            for (DataOutputStream out : SOCKETS.getOrDefault(receiver, new ArrayList<>())) {
                frame(out, 1, message.toString().getBytes(StandardCharsets.UTF_8));
            }
        }
        return message;
    }

    /** A page of the user's messages in a dialogue, newest first, before msgId (or up to it). */
    private static Object history(String user, JSONObject body) {
        String dialogue = body.optString("dialogueId");
        long before = body.optString("msgId").isEmpty() ? Long.MAX_VALUE
                : Long.parseLong(body.optString("msgId")) + (body.optBoolean("include") ? 1 : 0);
        JSONArray page = new JSONArray();
        for (int i = (int) Math.min(before - 1, MESSAGES.size()) - 1; i >= 0 && page.length() < body.optInt("limit", 20); i--) {
            JSONObject message = MESSAGES.get(i);
            if (message.optString("dialogueId").equals(dialogue) && (message.optInt("chatType") == WORLD
                    || user.equals(message.optString("senderId")) || user.equals(message.optString("targetId")))) {
                page.put(message);
            }
        }
        return page;
    }

    /** The user's private dialogues, latest first: peer, last message, messages from the peer not read. */
    private static Object contacts(String user, JSONObject ignored) throws Exception {
        Map<String, JSONObject> contacts = new LinkedHashMap<>();
        for (int i = MESSAGES.size() - 1; i >= 0; i--) {
            JSONObject message = MESSAGES.get(i);
            String from = message.optString("senderId");
            String peer = user.equals(from) ? message.optString("targetId") : from;
            if (message.optInt("chatType") != PRIVATE || !(user.equals(from) || user.equals(message.optString("targetId")))) continue;
            String dialogue = message.optString("dialogueId");
            JSONObject contact = contacts.get(dialogue);
            if (contact == null) {
                contact = new JSONObject().put("dialogueId", dialogue).put("userId", peer).put("unreadCount", 0)
                        .put("lastMessage", message);
                contacts.put(dialogue, contact);
            }
            if (!user.equals(from) && i + 1 > READ_UP_TO.getOrDefault(user + "\n" + dialogue, 0L)) {
                contact.put("unreadCount", contact.optInt("unreadCount") + 1);
            }
        }
        return new JSONArray(contacts.values());
    }

    private static void serveSocket(Socket socket) {
        String session = null;
        DataOutputStream out = null;
        try (Socket open = socket) {
            DataInputStream in = new DataInputStream(new BufferedInputStream(open.getInputStream()));
            out = new DataOutputStream(open.getOutputStream());
            String key = null;
            // The handshake reads only the token from the request line and the Sec-WebSocket-Key
            // header. Upgrade, Connection and Sec-WebSocket-Version are not checked, where an RFC
            // 6455 server refuses a request without them and names the versions it supports when
            // the version is wrong.
            for (String line = line(in); !line.isEmpty(); line = line(in)) {
                if (session == null) session = line.replaceFirst("^GET /chat/ws\\?token=([^ &]*).*$", "$1");
                if (line.toLowerCase().startsWith("sec-websocket-key:")) key = line.substring(18).trim();
            }
            String user;
            synchronized (LOCK) {
                user = SESSIONS.get(session);
                if (user != null && key != null) SOCKETS.computeIfAbsent(user, k -> new ArrayList<>()).add(out);
            }
            if (user == null || key == null) {
                out.write("HTTP/1.1 401 Unauthorized\r\nContent-Length: 0\r\nConnection: close\r\n\r\n".getBytes());
                return;
            }
            String accept = Base64.getEncoder().encodeToString(MessageDigest.getInstance("SHA-1")
                    .digest((key + GUID).getBytes(StandardCharsets.UTF_8)));
            synchronized (out) {
                out.write(("HTTP/1.1 101 Switching Protocols\r\nUpgrade: websocket\r\nConnection: Upgrade\r\n"
                        + "Sec-WebSocket-Accept: " + accept + "\r\n\r\n").getBytes(StandardCharsets.US_ASCII));
                out.flush();
            }
            readFrames(in, out);
        } catch (Exception ignored) {
            // the connection ends: below it is forgotten
        } finally {
            synchronized (LOCK) {
                String user = SESSIONS.remove(String.valueOf(session));
                List<DataOutputStream> open = user == null ? null : SOCKETS.get(user);
                if (open != null && open.remove(out) && open.isEmpty()) {
                    SOCKETS.remove(user);
                    leave(user);
                }
            }
        }
    }

    /** Reads the client's frames until it closes: a close is answered with a close, a ping with a pong. */
    private static void readFrames(DataInputStream in, DataOutputStream out) throws IOException {
        while (true) {
            int head = in.readUnsignedByte();
            int second = in.readUnsignedByte();
            long length = second & 0x7f;
            if (length == 126) length = in.readUnsignedShort();
            else if (length == 127) length = in.readLong();
            // A frame longer than 1 MiB (1 << 20 bytes) ends the connection here without a close
            // frame, and the finally block in serveSocket then drops the session and the socket.
            if (length > 1 << 20) return;
            // RFC 6455 requires every client frame to be masked and a server to close the
            // connection on one that is not; here the mask bit only decides whether four key bytes
            // are read, so an unmasked frame is taken as it is.
            byte[] mask = new byte[(second & 0x80) != 0 ? 4 : 0];
            in.readFully(mask);
            byte[] payload = new byte[(int) length];
            in.readFully(payload);
            for (int i = 0; i < payload.length && mask.length > 0; i++) payload[i] ^= mask[i % 4];
            // Only close (8) and ping (9) frames get an answer: text, binary, continuation and
            // pong frames are read and dropped, and neither the FIN bit nor the three reserved
            // bits of head are checked, while RFC 6455 fails the connection when a reserved bit is
            // set without an agreed extension.
            int opcode = head & 0x0f;
            if (opcode == 8) {
                frame(out, 8, payload);
                return;
            }
            if (opcode == 9) frame(out, 10, payload);
        }
    }

    private static void frame(DataOutputStream out, int opcode, byte[] payload) {
        synchronized (out) {
            try {
                out.write(0x80 | opcode);
                if (payload.length < 126) {
                    out.write(payload.length);
                } else if (payload.length < 65536) {
                    out.write(126);
                    out.writeShort(payload.length);
                } else {
                    out.write(127);
                    out.writeLong(payload.length);
                }
                out.write(payload);
                out.flush();
            } catch (IOException ignored) {
                // a broken connection: its reader ends it
            }
        }
    }

    private static String line(InputStream in) throws IOException {
        StringBuilder line = new StringBuilder();
        for (int c = in.read(); c != '\n'; c = in.read()) {
            if (c < 0) throw new IOException("connection closed");
            if (c != '\r') line.append((char) c);
        }
        return line.toString();
    }
}
