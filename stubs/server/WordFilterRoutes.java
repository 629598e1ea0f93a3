/*
 * Plain stand-in for the word filter's part of the maker's backend (the gate host, which
 * EnvApiManager.pointAtBackend puts as the first part of the path), and a tiny image route for the
 * image loader. Registered by BackendServer.start().
 * - POST /gate.platform.example/filter/version/diff: checks the Nosdk-Sign header (HMAC-SHA256 of
 *   the body with the game's key), then answers, for each word list, the change from the version
 *   the client holds to the latest one: the added and deleted words, or a full update whose list
 *   it serves at lib_url (GET /gate.platform.example/filter/lib/<dict id>/<version>); and the
 *   special characters ("replace") when the client's version differs. The lists are published by
 *   the caller (game, publish, replace below). The client decodes full lists with a key that it
 *   hides; this stand-in has no such key and serves each list AES-encrypted with a random key of
 *   its own, in the format the client reads.
 * - GET /img/<width>x<height>/<rrggbb>.png: a solid PNG of that size and colour, made in code.
 */
package server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import javax.imageio.ImageIO;

public final class WordFilterRoutes {
    /** The gate host the client calls, as the first part of the path (see EnvApiManager.pointAtBackend). */
    private static final String GATE = "/gate.platform.example";
    private static final Map<Integer, String> GAME_KEYS = new ConcurrentHashMap<>();
    /** Dict id (2 black, 3 grey, 1 white) to the whole list of each version, version n at index n - 1. */
    private static final Map<Integer, List<Set<String>>> DICTS = new ConcurrentHashMap<>();
    /** Dict id to the version a full update was published at: clients below it get the whole list. */
    private static final Map<Integer, Integer> FULL_FROM = new ConcurrentHashMap<>();
    private static final byte[] LIST_KEY = new byte[16];
    private static volatile JSONObject replace;

    static {
        new SecureRandom().nextBytes(LIST_KEY);
    }

    private WordFilterRoutes() {
    }

    public static void register() {
        BackendServer.on(GATE + "/filter/version/diff", WordFilterRoutes::diff);
        BackendServer.on(GATE + "/filter/lib/*", WordFilterRoutes::lib);
        BackendServer.on("/img/*", WordFilterRoutes::image);
    }

    /** Registers a game and the key its requests are signed with. */
    public static void game(int gameId, String key) {
        GAME_KEYS.put(gameId, key);
    }

    /** Publishes the whole list of a dict's next version and returns that version. */
    public static synchronized int publish(int dictId, boolean fullUpdate, String... words) {
        List<Set<String>> versions = DICTS.computeIfAbsent(dictId, id -> new ArrayList<>());
        versions.add(new LinkedHashSet<>(List.of(words)));
        if (fullUpdate) FULL_FROM.put(dictId, versions.size());
        return versions.size();
    }

    /** Publishes the special characters: the skip characters and the swap role. */
    public static void replace(int version, String special, Map<String, String> swaps) throws Exception {
        replace = new JSONObject().put("version", version).put("special", special).put("words", new JSONObject(swaps));
    }

    private static BackendServer.Reply diff(BackendServer.Call call) throws Exception {
        JSONObject request = new JSONObject(call.text());
        String key = GAME_KEYS.get(request.optInt("gameID"));
        if (key == null || !hmacSha256(key, call.text()).equals(call.header("Nosdk-Sign"))) {
            return envelope(1, "sign error", null);
        }
        JSONObject dicts = new JSONObject();
        JSONArray asked = request.getJSONArray("dicts");
        for (int i = 0; i < asked.length(); i++) {
            change(dicts, asked.getJSONObject(i).getInt("dict_id"), asked.getJSONObject(i).getInt("version"));
        }
        change(dicts, 1, request.optInt("white_version"));
        JSONObject result = new JSONObject().put("dicts", dicts);
        JSONObject special = replace;
        if (special != null && special.getInt("version") != request.optInt("replace_version")) {
            result.put("replace", special);
        }
        return envelope(0, "ok", result);
    }

    private static synchronized void change(JSONObject dicts, int dictId, int version) throws Exception {
        List<Set<String>> versions = DICTS.getOrDefault(dictId, List.of());
        int latest = versions.size();
        if (latest == 0 || version == latest) return;
        JSONObject change = new JSONObject().put("latest_version", latest);
        if (version > latest || version < FULL_FROM.getOrDefault(dictId, 0)) {
            change.put("is_full_update", true).put("lib_url",
                    System.getProperty(BackendServer.SETTING) + GATE + "/filter/lib/" + dictId + "/" + latest);
        } else {
            Set<String> before = version == 0 ? Set.of() : versions.get(version - 1);
            Set<String> now = versions.get(latest - 1);
            Set<String> added = new LinkedHashSet<>(now);
            added.removeAll(before);
            Set<String> deleted = new LinkedHashSet<>(before);
            deleted.removeAll(now);
            change.put("is_full_update", false).put("add", new JSONArray(added)).put("delete", new JSONArray(deleted));
        }
        dicts.put(dictId == 1 ? "white1" : "black" + dictId, change);
    }

    private static synchronized BackendServer.Reply lib(BackendServer.Call call) throws Exception {
        String[] parts = call.path.split("/");
        List<Set<String>> versions = DICTS.get(Integer.parseInt(parts[4]));
        int version = Integer.parseInt(parts[5]);
        if (versions == null || version < 1 || version > versions.size()) return BackendServer.Reply.status(404, "no list");
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(LIST_KEY, "AES"), new IvParameterSpec(LIST_KEY));
        byte[] list = String.join("\n", versions.get(version - 1)).getBytes(StandardCharsets.UTF_8);
        return new BackendServer.Reply(200, "text/plain; charset=utf-8",
                Base64.getEncoder().encode(cipher.doFinal(list)));
    }

    private static BackendServer.Reply image(BackendServer.Call call) throws Exception {
        String[] parts = call.path.split("/");
        String[] size = parts.length == 4 && parts[3].endsWith(".png") ? parts[2].split("x") : new String[0];
        if (size.length != 2) return BackendServer.Reply.status(404, "no image");
        BufferedImage image = new BufferedImage(Integer.parseInt(size[0]), Integer.parseInt(size[1]), BufferedImage.TYPE_INT_RGB);
        int colour = Integer.parseInt(parts[3].substring(0, parts[3].length() - 4), 16);
        for (int x = 0; x < image.getWidth(); x++) {
            for (int y = 0; y < image.getHeight(); y++) image.setRGB(x, y, colour);
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        return new BackendServer.Reply(200, "image/png", png.toByteArray());
    }

    private static BackendServer.Reply envelope(int code, String desc, JSONObject result) throws Exception {
        return BackendServer.Reply.json(new JSONObject().put("a", "filter/version/diff").put("c", code)
                .put("d", desc).put("r", result == null ? JSONObject.NULL : result).toString());
    }

    private static String hmacSha256(String key, String text) throws Exception {
        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
        StringBuilder hex = new StringBuilder();
        for (byte b : mac.doFinal(text.getBytes(StandardCharsets.UTF_8))) hex.append(String.format("%02x", b & 0xff));
        return hex.toString();
    }
}
