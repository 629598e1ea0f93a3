/*
 * Plain stand-in for the push server (the push host; a game's server, not rebuilt): the endpoints
 * that com.wellevex.push calls. It knows the games added with addGame (id, key); every call must
 * carry Nosdk-Sign = HMAC-SHA256 of the JSON body with the game's key. /access/token/set binds a
 * device token to an account, /access/token/clear unbinds it (an account without a binding fails),
 * /access/tagmap/add|del|clear change an account's tags. Answers are {a: path, c: code (0 success),
 * d: description, e: "", r: result}.
 */
package server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.ConcurrentHashMap;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public final class PushRoutes {
    private static final String BASE = "/push.platform.example/access/";
    private static final Map<Integer, String> GAMES = new ConcurrentHashMap<>();
    private static final Map<String, String> TOKENS = new ConcurrentHashMap<>();
    private static final Map<String, Set<String>> TAGS = new ConcurrentHashMap<>();

    private PushRoutes() {
    }

    interface Answer {
        Object answer(JSONObject request, String account) throws Exception;
    }

    public static void register() {
        BackendServer.on(BASE + "token/set", call -> signed(call, "aid", (request, account) -> {
            TOKENS.put(account, request.getString("token"));
            return new JSONObject().put("aid", request.getString("aid")).put("token", request.getString("token"));
        }));
        BackendServer.on(BASE + "token/clear", call -> signed(call, "aid", (request, account) ->
                TOKENS.remove(account) == null ? null : new JSONObject().put("aid", request.getString("aid"))));
        BackendServer.on(BASE + "tagmap/add", call -> signed(call, "aids", (request, account) -> {
            tags(account).addAll(Arrays.asList(request.getString("tags").split(",")));
            return tagsOf(account);
        }));
        BackendServer.on(BASE + "tagmap/del", call -> signed(call, "aids", (request, account) -> {
            tags(account).removeAll(Arrays.asList(request.getString("tags").split(",")));
            return tagsOf(account);
        }));
        BackendServer.on(BASE + "tagmap/clear", call -> signed(call, "aid", (request, account) -> {
            tags(account).clear();
            return tagsOf(account);
        }));
    }

    /** A game the server knows: its key signs the calls. */
    public static void addGame(int gameId, String key) {
        GAMES.put(gameId, key);
    }

    /** The device token bound to a game's account, or null. */
    public static String token(int gameId, String aid) {
        return TOKENS.get(gameId + "/" + aid);
    }

    /** A game's account's tags, sorted. */
    public static Set<String> tags(int gameId, String aid) {
        return new TreeSet<>(tags(gameId + "/" + aid));
    }

    private static Set<String> tags(String account) {
        return TAGS.computeIfAbsent(account, k -> new TreeSet<>());
    }

    private static JSONObject tagsOf(String account) throws Exception {
        return new JSONObject().put("tags", new JSONArray(tags(account)));
    }

    private static BackendServer.Reply signed(BackendServer.Call call, String accountKey, Answer answer) throws Exception {
        String api = call.path.substring(BASE.length() - "/access/".length());
        JSONObject request = new JSONObject(call.text());
        String key = GAMES.get(request.optInt("gameID"));
        if (key == null) return envelope(api, 1002, "Unknown game " + request.opt("gameID"), null);
        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
        StringBuilder sign = new StringBuilder();
        for (byte b : mac.doFinal(call.body)) sign.append(String.format("%02x", b & 0xFF));
        if (!sign.toString().equals(call.header("Nosdk-Sign"))) return envelope(api, 1001, "Sign error", null);
        if (request.optString(accountKey).isEmpty()) return envelope(api, 1003, "No " + accountKey, null);
        Object result = answer.answer(request, request.getInt("gameID") + "/" + request.getString(accountKey));
        return result == null ? envelope(api, 1004, "Not registered", null) : envelope(api, 0, "", result);
    }

    private static BackendServer.Reply envelope(String api, int code, String desc, Object result) throws Exception {
        return BackendServer.Reply.json(new JSONObject().put("a", api).put("c", code).put("d", desc).put("e", "")
                .put("r", result == null ? JSONObject.NULL : result).toString());
    }
}
