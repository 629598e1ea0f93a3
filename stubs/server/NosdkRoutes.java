/*
 * Plain stand-in for the maker's SDK server (sdk.platform.example and gate.platform.example, part of
 * the backend stand-in): the endpoints that SDK init calls. Every body is checked against the
 * "Nosdk-Sign" header the client makes (HMAC-SHA256 of the body with the game's key, in hex); the
 * games it serves and their init config are kept in GAMES. Replies are the envelope the client
 * parses: {a: path, c: code (0 ok), d: message, t: server time, r: data}. The geo-IP lookup answers
 * every caller (all on this machine) with the machine's own country, without city or state.
 */
package server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public final class NosdkRoutes {
    /** A game this server serves: its key and the init config it hands out. */
    public static final class Game {
        public final String key;
        public final JSONObject config;

        public Game(String key, JSONObject config) {
            this.key = key;
            this.config = config;
        }
    }

    /** The games by id. */
    public static final Map<String, Game> GAMES = new ConcurrentHashMap<>();

    private NosdkRoutes() {
    }

    public static void register() {
        GAMES.putIfAbsent("2001", new Game("uno-game-key", config()));
        BackendServer.on("/sdk.platform.example/login/init/info", call -> signed(call, "login/init/info", (game, body) -> {
            JSONObject data = new JSONObject(game.config.toString());
            // The age tiers come only when the client asks for the age check.
            if (!body.optBoolean("checkAge")) data.remove("ageInfo");
            return data;
        }));
        BackendServer.on("/gate.platform.example/geo/ip/detail", call -> signed(call, "geo/ip/detail", (game, body) ->
                new JSONObject().put("country", Locale.getDefault().getCountry()).put("city", "").put("subdivision", "")));
    }

    /** The init config of the test game: its login channels, age tiers and switches. */
    private static JSONObject config() {
        try {
            JSONArray channels = new JSONArray()
                    .put(new JSONObject().put("channelID", 5).put("priority", 3))
                    .put(new JSONObject().put("channelID", 1).put("priority", 2))
                    .put(new JSONObject().put("channelID", 0).put("priority", 1));
            JSONArray ages = new JSONArray()
                    .put(new JSONObject().put("id", 1).put("type", 1).put("age", "0-12"))
                    .put(new JSONObject().put("id", 2).put("type", 2).put("age", "13-17"));
            return new JSONObject().put("loginType", 1).put("gamesSwitch", 1).put("loginChannels", channels)
                    .put("ageInfo", ages).put("guestLogoutSwitch", 0).put("deepLinkSwitch", 1).put("lawRegion", 4)
                    .put("doNotSellSwitch", 1).put("deleteSwitch", 1).put("group", "uno").put("transferAccountSwitch", 1)
                    .put("whitelist", 0).put("serverVersion", "stand-in").put("webStoreAuthSwitch", 1)
                    .put("privacyRequestSwitch", 1).put("isLimitService", 0).put("storeIntercept", 1)
                    .put("childProtection", 1)
                    .put("webPay", new JSONObject().put("isOpen", true).put("payUrl", "https://pay.platform.example/pay"))
                    .put("allowSell", new JSONObject().put("showAllowSellSwitch", 1));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private interface Body {
        JSONObject answer(Game game, JSONObject body) throws Exception;
    }

    private static BackendServer.Reply signed(BackendServer.Call call, String path, Body body) throws Exception {
        JSONObject request = new JSONObject(call.text());
        Game game = GAMES.get(request.optString("gameID"));
        if (game == null) return envelope(path, 20001, "unknown game", null);
        if (!hmac(game.key, call.text()).equalsIgnoreCase(String.valueOf(call.header("Nosdk-Sign")))) {
            return envelope(path, 20002, "sign error", null);
        }
        return envelope(path, 0, "success", body.answer(game, request));
    }

    private static BackendServer.Reply envelope(String path, int code, String message, JSONObject data) throws Exception {
        JSONObject json = new JSONObject().put("a", path).put("c", code).put("d", message)
                .put("t", System.currentTimeMillis());
        if (data != null) json.put("r", data);
        return BackendServer.Reply.json(json.toString());
    }

    private static String hmac(String key, String text) throws Exception {
        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
        StringBuilder hex = new StringBuilder();
        for (byte b : mac.doFinal(text.getBytes(StandardCharsets.UTF_8))) hex.append(String.format("%02x", b));
        return hex.toString();
    }
}
