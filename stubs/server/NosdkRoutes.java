/*
 * Plain stand-in for the SDK server of com.wellevex.nosdk (the sdk host; a game's server, not
 * rebuilt): init, geo-IP and the login, account, privacy, age and transfer endpoints. It knows the
 * games added with game(id, key) (the test game 1001 / "uno-test-key-001" of the manifest is added at
 * start); every call must carry Nosdk-Sign = HMAC-SHA256 of the JSON body with the game's key, and
 * the calls of a logged-in user a sessionID header holding a token it handed out. It keeps accounts
 * (guest ids, channel bindings, tokens, age, allow-sell, privacy boxes agreed, transfer codes).
 * Answers are {a: path, c: code (0 success), d: description, e: "", t: server time, r: data}.
 * NosdkPayRoutes and NosdkWebRoutes beside it answer the pay, deep-link, web and log endpoints.
 */
package server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ThreadLocalRandom;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public final class NosdkRoutes {
    static final String SDK = "sdk.platform.example";
    static final String GATE = "gate.platform.example";
    static final Object LOCK = new Object();
    private static final Map<Integer, Game> GAMES = new ConcurrentHashMap<>();
    private static final Map<String, Account> ACCOUNTS = new ConcurrentHashMap<>();
    /** "game/guestUid" and "game/channel/sdkUid" to account id. */
    private static final Map<String, String> LOGINS = new ConcurrentHashMap<>();
    private static final Map<String, String> SESSIONS = new ConcurrentHashMap<>();
    private static final Map<String, String> TRANSFER_CODES = new ConcurrentHashMap<>();
    private static final Map<String, String> RECALLS = new ConcurrentHashMap<>();
    private static final Set<String> EU = Set.of("AT", "BE", "BG", "CY", "CZ", "DE", "DK", "EE", "ES", "FI", "FR",
            "GR", "HR", "HU", "IE", "IT", "LT", "LU", "LV", "MT", "NL", "PL", "PT", "RO", "SE", "SI", "SK", "GB");
    /** Where the geo-IP lookup places the loopback caller: country, city, subdivision. */
    private static final String[] GEO = {"US", "New York", "NY"};

    private NosdkRoutes() {
    }

    /** A game the server knows: its key signs the calls; config is the init answer, editable. */
    public static final class Game {
        public final int id;
        public final String key;
        public final JSONObject config;
        final Map<Integer, JSONObject> goods = new LinkedHashMap<>();
        final List<JSONObject> recommended = new ArrayList<>();
        final List<JSONObject> announcements = new ArrayList<>();

        Game(int id, String key) throws Exception {
            this.id = id;
            this.key = key;
            JSONArray channels = new JSONArray();
            int[][] priorities = {{0, 1}, {1, 4}, {2, 2}, {5, 5}, {9, 3}};
            for (int[] c : priorities) channels.put(new JSONObject().put("channelID", c[0]).put("priority", c[1]));
            JSONArray ages = new JSONArray()
                    .put(new JSONObject().put("id", 1).put("age", "0-12").put("type", 1).put("rating", "G"))
                    .put(new JSONObject().put("id", 2).put("age", "13-17").put("type", 3).put("rating", "T"))
                    .put(new JSONObject().put("id", 3).put("age", "18+").put("type", 2).put("rating", "MA"));
            config = new JSONObject().put("gamesSwitch", 1).put("loginChannels", channels).put("ageInfo", ages)
                    .put("loginType", 0).put("guestLogoutSwitch", 1).put("deepLinkSwitch", 1).put("deleteSwitch", 1)
                    .put("group", "game-" + id).put("transferAccountSwitch", 1).put("whitelist", 0)
                    .put("serverVersion", "1.0").put("webStoreAuthSwitch", 0).put("privacyRequestSwitch", 1)
                    .put("webPay", new JSONObject().put("isOpen", false)).put("biHostPollingSwitch", 0)
                    .put("isLimitService", 0).put("storeIntercept", 0).put("childProtection", 1).put("anrSwitch", 1)
                    .put("privacyVersion", "1").put("showMailAllow", 1);
        }
    }

    /** An account of a game, as the server stores it. */
    public static final class Account {
        public final String aid;
        public final String gid;
        public final int game;
        public String uname;
        public String guestUid = "";
        /** Channel id to the channel's user id. */
        public final Map<Integer, String> channels = new LinkedHashMap<>();
        public String age = "";
        public int ageType = -1;
        /** 0 unset, 1 allowed, 2 refused (sale of data); allowMail 1 when marketing mail is allowed. */
        public int allowSell;
        public int allowMail;
        public String allowSellFrom = "";
        /** 1 once the user opted out through the publisher's personal-data request (the PIN's page). */
        public int optOut;
        public String mail = "";
        public String pin = "";
        public String gameData = "";
        public boolean deleted;
        /** The privacy boxes agreed, "boxType|version|subType". */
        public final Set<String> boxes = new HashSet<>();

        Account(String aid, int game) {
            this.aid = aid;
            this.game = game;
            this.gid = String.valueOf(900000000L + Long.parseLong(aid));
            this.uname = "Player" + aid;
        }
    }

    /** The request an endpoint answers: its body, its game and (for session calls) its account. */
    static final class Req {
        final BackendServer.Call call;
        final JSONObject p;
        final Game game;
        final Account account;

        Req(BackendServer.Call call, JSONObject p, Game game, Account account) {
            this.call = call;
            this.p = p;
            this.game = game;
            this.account = account;
        }

        /** The stand-in's own base URL as the caller reached it. */
        String base() {
            return "http://" + call.header("Host");
        }
    }

    interface Answer {
        Object answer(Req r) throws Exception;
    }

    /** A refusal with a server code. */
    static final class Refusal extends Exception {
        final int code;

        Refusal(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    public static void register() {
        try {
            game(1001, "uno-test-key-001");
            NosdkPayRoutes.goods(1001, 1, "uno_coins_100", "0.99", "USD");
            NosdkPayRoutes.goods(1001, 2, "uno_coins_550", "4.99", "USD");
            NosdkPayRoutes.subscription(1001, 3, "uno_vip", "uno_vip_monthly", "2.99", "USD");
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        api(SDK, "login/init/info", false, NosdkRoutes::init);
        api(GATE, "geo/ip/detail", false, r -> new JSONObject().put("country", GEO[0]).put("city", GEO[1])
                .put("subdivision", GEO[2]));
        api(SDK, "login/guest/login", false, r -> {
            String guestUid = required(r, "guestUid");
            Account a = account(LOGINS.get(r.game.id + "/" + guestUid));
            if (a == null) {
                a = create(r.game.id);
                a.guestUid = guestUid;
                LOGINS.put(r.game.id + "/" + guestUid, a.aid);
            }
            return login(r, a);
        });
        api(SDK, "login/notoken/verify", true, r -> {
            int channel = r.p.optInt("channelID");
            if (channel == 0 ? r.account.guestUid.isEmpty() : !r.account.channels.containsKey(channel)) {
                throw new Refusal(200002, "Account not linked to channel " + channel);
            }
            return user(r, r.account, r.call.header("sessionID"));
        });
        api(SDK, "login/token/auth", false, r -> {
            int channel = r.p.optInt("channelID");
            String uid = required(r, "sdkUid"), token = required(r, "sessionID");
            Account a;
            if (channel == 0) {
                a = account(SESSIONS.get(token));
                if (a == null || !a.aid.equals(uid)) throw new Refusal(200001, "Guest token invalid");
            } else {
                a = account(LOGINS.get(r.game.id + "/" + channel + "/" + uid));
                if (a == null) a = bind(create(r.game.id), channel, uid);
            }
            return login(r, a);
        });
        api(SDK, "login/account/info", true, r -> new JSONObject().put("info", info(r.account)));
        api(SDK, "login/account/bind", true, r -> {
            int channel = r.p.optInt("channelID");
            String uid = required(r, "sdkUid");
            required(r, "sessionID");
            String owner = LOGINS.get(r.game.id + "/" + channel + "/" + uid);
            if (owner != null && !owner.equals(r.account.aid)) throw new Refusal(200004, "Channel account already linked");
            if (r.account.channels.containsKey(channel) && !uid.equals(r.account.channels.get(channel))) {
                throw new Refusal(200003, "Channel already linked to another channel account");
            }
            bind(r.account, channel, uid);
            return new JSONObject().put("noToken", token(r.account)).put("newuname", r.account.uname)
                    .put("gid", r.account.gid).put("info", info(r.account));
        });
        api(SDK, "login/query/age", true, r -> new JSONObject().put("isAdult", r.account.ageType == 2)
                .put("age", r.account.age).put("type", r.account.ageType));
        api(SDK, "login/save/ageinfo", true, r -> {
            r.account.age = r.p.optString("age");
            r.account.ageType = r.p.optInt("type", -1);
            return null;
        });
        api(SDK, "login/get/pin", true, r -> {
            if (r.account.pin.isEmpty()) r.account.pin = String.valueOf(ThreadLocalRandom.current().nextInt(100000, 1000000));
            return new JSONObject().put("pin", r.account.pin);
        });
        api(SDK, "login/get/allowSell", true, r -> new JSONObject().put("allowSell", r.account.allowSell));
        api(SDK, "login/set/allowSell", true, r -> {
            int state = r.p.optInt("allowSell");
            if (state != 1 && state != 2) throw new Refusal(100003, "allowSell must be 1 or 2");
            r.account.allowSell = state;
            r.account.allowSellFrom = r.p.optString("from");
            return new JSONObject().put("allowSell", state);
        });
        api(SDK, "login/get/allowMail", true, r -> new JSONObject().put("allowMail", r.account.allowMail));
        api(SDK, "login/custom/info", true, r -> new JSONObject().put("doNotSell", r.account.allowSell == 2 ? 1 : 0)
                .put("optOut", r.account.optOut));
        api(SDK, "login/anr/switch", false, r -> new JSONObject().put("anrSwitch", r.game.config.optInt("anrSwitch")));
        api(SDK, "login/save/userInfo", true, r -> {
            r.account.mail = required(r, "mail");
            return null;
        });
        api(SDK, "login/save/box", true, r -> {
            r.account.boxes.add(r.p.optInt("boxType") + "|" + r.p.optString("version") + "|" + r.p.optInt("subType"));
            if (r.p.has("allowSell")) r.account.allowMail = r.p.optInt("allowSell") == 1 ? 1 : 0;
            return null;
        });
        api(SDK, "login/transfer/code", true, r -> {
            TRANSFER_CODES.values().remove(r.account.aid);
            String code = UUID.randomUUID().toString().replace("-", "").substring(0, 10).toUpperCase();
            TRANSFER_CODES.put(code, r.account.aid);
            return new JSONObject().put("transferCode", code);
        });
        api(SDK, "login/transfer/account", true, r -> {
            Account target = redeem(r), from = r.account;
            SESSIONS.put(r.call.header("sessionID"), target.aid);
            // The device's logins (its guest id, the channels the target lacks) now open the target.
            if (!from.guestUid.isEmpty()) LOGINS.put(from.game + "/" + from.guestUid, target.aid);
            if (target.guestUid.isEmpty()) target.guestUid = from.guestUid;
            from.guestUid = "";
            from.channels.entrySet().removeIf(e -> !target.channels.containsKey(e.getKey())
                    && bind(target, e.getKey(), e.getValue()) == target);
            return new JSONObject().put("aid", target.aid);
        });
        api(SDK, "login/transfer/login", false, r -> {
            String guestUid = required(r, "guestUid");
            Account target = redeem(r);
            LOGINS.put(r.game.id + "/" + guestUid, target.aid);
            if (target.guestUid.isEmpty()) target.guestUid = guestUid;
            return login(r, target);
        });
        api(SDK, "login/recall/save", true, r -> {
            RECALLS.put(required(r, "sessionID"), r.account.aid);
            r.account.gameData = r.p.optString("gameData");
            return new JSONObject().put("recallToken", token(r.account));
        });
        api(SDK, "login/recall/query", false, r -> {
            Account a = account(RECALLS.get(required(r, "sessionID")));
            if (a == null || a.game != r.game.id) return new JSONObject();
            return new JSONObject().put("recallToken", token(a)).put("aid", a.aid).put("gameData", a.gameData);
        });
        api(SDK, "login/web/authTokenGet", true, r -> {
            if (!r.account.aid.equals(r.p.optString("aid"))) throw new Refusal(100004, "aid is not the session's");
            String token = "web-" + token(r.account);
            return new JSONObject().put("webAuthToken", token).put("flag", r.p.optString("flag"));
        });
        api(SDK, "recommend/games/list", true, r -> {
            JSONArray games = new JSONArray();
            for (JSONObject game : r.game.recommended) {
                games.put(new JSONObject(game.toString()).put("image", r.base() + game.getString("image")));
            }
            return new JSONObject().put("gamesList", games);
        });
        NosdkPayRoutes.register();
        NosdkWebRoutes.register();
    }

    /** Adds a game (or replaces its key and config). */
    public static Game game(int id, String key) throws Exception {
        Game game = new Game(id, key);
        GAMES.put(id, game);
        return game;
    }

    /** A game the server knows, or null. */
    public static Game game(int id) {
        return GAMES.get(id);
    }

    /** Recommends another game in a game's personal center. */
    public static void recommend(int gameId, int otherGameId, String title, String packageName) throws Exception {
        GAMES.get(gameId).recommended.add(new JSONObject().put("reGameID", otherGameId).put("title", title)
                .put("gameUrl", packageName).put("subType", "1").put("desc", title)
                .put("image", String.format("/img/96x96/%06x.png", (otherGameId * 0x3a5f1d) & 0xffffff)));
    }

    /** Places the loopback caller of the geo-IP lookup (the init's law region follows it). */
    public static void geo(String country, String city, String subdivision) {
        GEO[0] = country;
        GEO[1] = city;
        GEO[2] = subdivision;
    }

    /** An account by id, or null. */
    public static Account account(String aid) {
        return aid == null ? null : ACCOUNTS.get(aid);
    }

    /** The account a token logs in, or null. */
    public static Account session(String token) {
        return token == null ? null : account(SESSIONS.get(token));
    }

    private static Object init(Req r) throws Exception {
        JSONObject config = new JSONObject(r.game.config.toString());
        int law = config.has("lawRegion") ? config.getInt("lawRegion") : EU.contains(GEO[0]) ? 1
                : "US".equals(GEO[0]) ? ("CA".equals(GEO[2]) ? 4 : 2) : 3;
        config.put("lawRegion", law).put("doNotSellSwitch", law == 4 ? 1 : 0);
        config.put("allowSell", new JSONObject().put("allowSellPopupSwitch", law == 4 ? 1 : 0)
                .put("showAllowSellSwitch", law == 4 ? 1 : 0));
        return config;
    }

    static void api(String host, String path, boolean session, Answer answer) {
        BackendServer.on("/" + host + "/" + path, call -> signed(call, path, session, answer));
    }

    static BackendServer.Reply signed(BackendServer.Call call, String api, boolean session, Answer answer) throws Exception {
        JSONObject p = call.body.length == 0 ? new JSONObject() : new JSONObject(call.text());
        Game game = GAMES.get(p.optInt("gameID"));
        if (game == null) return envelope(api, 1002, "Unknown game " + p.opt("gameID"), null);
        if (!hmac(game.key, call.body).equals(call.header("Nosdk-Sign"))) return envelope(api, 1001, "Sign error", null);
        synchronized (LOCK) {
            Account account = session(call.header("sessionID"));
            if (session && (account == null || account.game != game.id)) return envelope(api, 100002, "Session invalid", null);
            if (session && account.deleted) return envelope(api, 200005, "Account deleted", null);
            try {
                return envelope(api, 0, "success", answer.answer(new Req(call, p, game, account)));
            } catch (Refusal refusal) {
                return envelope(api, refusal.code, refusal.getMessage(), null);
            }
        }
    }

    static BackendServer.Reply envelope(String api, int code, String desc, Object data) throws Exception {
        return BackendServer.Reply.json(new JSONObject().put("a", api).put("c", code).put("d", desc).put("e", "")
                .put("t", System.currentTimeMillis()).put("r", data == null ? JSONObject.NULL : data).toString());
    }

    static String hmac(String key, byte[] body) throws Exception {
        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
        StringBuilder sign = new StringBuilder();
        for (byte b : mac.doFinal(body)) sign.append(String.format("%02x", b & 0xFF));
        return sign.toString();
    }

    static String required(Req r, String key) throws Refusal {
        String value = r.p.optString(key);
        if (value.isEmpty()) throw new Refusal(100001, "No " + key);
        return value;
    }

    /** A new token that logs the account in. */
    static String token(Account account) {
        String token = UUID.randomUUID().toString().replace("-", "");
        SESSIONS.put(token, account.aid);
        return token;
    }

    private static Account create(int game) {
        Account account = new Account(String.valueOf(10000001 + ACCOUNTS.size()), game);
        ACCOUNTS.put(account.aid, account);
        return account;
    }

    private static Account bind(Account account, int channel, String uid) {
        account.channels.put(channel, uid);
        LOGINS.put(account.game + "/" + channel + "/" + uid, account.aid);
        return account;
    }

    private static Account redeem(Req r) throws Refusal {
        Account target = account(TRANSFER_CODES.get(required(r, "transferCode")));
        if (target == null || target.game != r.game.id) throw new Refusal(200006, "Transfer code invalid");
        if (target == r.account) throw new Refusal(200007, "The account's own transfer code");
        TRANSFER_CODES.values().remove(target.aid);
        return target;
    }

    /** A login's answer: the account with a new token, its age saved when the request carries it. */
    private static JSONObject login(Req r, Account a) throws Exception {
        if (a.deleted) throw new Refusal(200005, "Account deleted");
        if (r.p.has("ageType")) {
            a.age = r.p.optString("age");
            a.ageType = r.p.optInt("ageType", -1);
        }
        return user(r, a, token(a));
    }

    private static JSONObject user(Req r, Account a, String token) throws Exception {
        return new JSONObject().put("aid", a.aid).put("gid", a.gid).put("noToken", token).put("uname", a.uname)
                .put("box", boxes(r, a));
    }

    /** The privacy box of the game's current version, its subtype by the law region. */
    private static JSONArray boxes(Req r, Account a) throws Exception {
        JSONObject config = (JSONObject) init(r);
        int law = config.getInt("lawRegion");
        int subType = law == 1 ? 1 : law == 2 ? 2 : 3;
        String version = config.optString("privacyVersion");
        return new JSONArray().put(new JSONObject().put("boxType", 1).put("version", version).put("subType", subType)
                .put("exist", a.boxes.contains("1|" + version + "|" + subType))
                .put("url", r.base() + "/" + NosdkWebRoutes.PRIVACY + "/privacy?gameID=" + r.game.id)
                .put("url2", r.base() + "/" + NosdkWebRoutes.PRIVACY + "/terms?gameID=" + r.game.id)
                .put("showMailAllow", config.optInt("showMailAllow")).put("defaultMailAllow", 0).put("rejectSwitch", 1));
    }

    private static JSONObject info(Account a) throws Exception {
        JSONObject info = new JSONObject();
        if (!a.guestUid.isEmpty()) info.put("0", channel(0, a.aid, a.uname));
        for (Map.Entry<Integer, String> e : a.channels.entrySet()) {
            info.put(String.valueOf(e.getKey()), channel(e.getKey(), e.getValue(), a.uname));
        }
        return info;
    }

    private static JSONObject channel(int channel, String uid, String name) throws Exception {
        return new JSONObject().put("SdkUid", uid).put("UName", name).put("ChannelID", channel).put("Platform", "ANDROID");
    }
}
