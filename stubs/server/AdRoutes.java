/*
 * Plain stand-in for the ad service of the maker's backend (the ads-sdk and store-gate hosts, which
 * EnvApiManager.pointAtBackend puts as the first part of the path). Registered by BackendServer.start().
 * Every request is checked against its Nosdk-Sign header (HMAC-SHA256 of the body with the key of
 * the game in its "gameID") and answered in the {"a", "c", "d", "r"} envelope from what an operator
 * set up below:
 * - POST /ads-sdk.example/access/ads/startupConfig: the game's startup config (the mediation
 *   settings and the preloading switch; {} when none is set), AES-128-CBC encrypted with the game
 *   key, Base64 and the first 8 characters swapped with the last 8, as the client decodes it.
 * - POST /ads-sdk.example/access/ads/info: the ad units (and values) to fetch once for the game's
 *   mediation; 220000 when there is no record.
 * - POST /ads-sdk.example/access/ads/multiPlacementID: the placement ids of each ad unit.
 * - POST /ads-sdk.example/access/ads/default: the house ads for the request's orientation, their
 *   images on the /img route; the switch is off when there are none.
 * - POST /store-gate.example/store/sdk/adssegment: the segments of the account "aid"; 200000 when
 *   it has none.
 */
package server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public final class AdRoutes {
    private static final String ADS = "/ads-sdk.example/access/ads/";
    private static final Map<Integer, String> GAME_KEYS = new ConcurrentHashMap<>();
    private static final Map<Integer, JSONObject> STARTUP = new ConcurrentHashMap<>();
    private static final Map<String, JSONArray> AD_VALUES = new ConcurrentHashMap<>();
    private static final Map<String, JSONObject> PLACEMENTS = new ConcurrentHashMap<>();
    private static final Map<Integer, List<JSONObject>> HOUSE_ADS = new ConcurrentHashMap<>();
    private static final Map<String, JSONObject> SEGMENTS = new ConcurrentHashMap<>();

    private AdRoutes() {
    }

    public static void register() {
        BackendServer.on(ADS + "startupConfig", call -> answer(call, "access/ads/startupConfig"));
        BackendServer.on(ADS + "info", call -> answer(call, "access/ads/info"));
        BackendServer.on(ADS + "multiPlacementID", call -> answer(call, "access/ads/multiPlacementID"));
        BackendServer.on(ADS + "default", call -> answer(call, "access/ads/default"));
        BackendServer.on("/store-gate.example/store/sdk/adssegment", call -> answer(call, "store/sdk/adssegment"));
    }

    /** Registers a game and the key its requests are signed with (16 characters: the AES key too). */
    public static void game(int gameId, String key) {
        GAME_KEYS.put(gameId, key);
    }

    /** Sets the game's startup config ({"mediationConf": {...}, "preloadingConf": {...}}). */
    public static void startupConfig(int gameId, JSONObject config) {
        STARTUP.put(gameId, config);
    }

    /** Sets the ad units ([{"k": unit id, "v": value}]) a new user of the game's mediation fetches once. */
    public static void adValue(int gameId, String mediation, JSONArray units) {
        AD_VALUES.put(gameId + "/" + mediation, units);
    }

    /** Sets the placement ids ({unit id: [placement ids]}) of the game's mediation. */
    public static void placements(int gameId, String mediation, JSONObject ids) {
        PLACEMENTS.put(gameId + "/" + mediation, ids);
    }

    /** Adds a house ad of the game: its unit id, orientation, level, store package, countdown and image colours. */
    public static void houseAd(int gameId, String unitId, String orientation, int level, String storePackage,
                               int closeDelay, String... colours) throws Exception {
        JSONArray materials = new JSONArray();
        for (String colour : colours) {
            materials.put(new JSONObject().put("materialId", unitId + "_" + colour).put("closeDelay", closeDelay)
                    .put("materialPath", "/img/64x36/" + colour + ".png"));
        }
        HOUSE_ADS.computeIfAbsent(gameId, id -> new ArrayList<>()).add(new JSONObject().put("unitId", unitId)
                .put("orientation", orientation).put("level", level)
                .put("jumpUrl", new JSONObject().put("google", storePackage)).put("materials", materials));
    }

    /** Sets the segments of an account ({"111": "", "222": "7"}). */
    public static void segments(String accountId, JSONObject segments) {
        SEGMENTS.put(accountId, segments);
    }

    private static BackendServer.Reply answer(BackendServer.Call call, String api) throws Exception {
        JSONObject request = new JSONObject(call.text());
        int gameId = request.optInt("gameID");
        String key = GAME_KEYS.get(gameId);
        if (key == null || !hmacSha256(key, call.text()).equals(call.header("Nosdk-Sign"))) {
            return envelope(api, 100001, "sign error", "");
        }
        String mediation = gameId + "/" + request.optString("mediation");
        switch (api) {
            case "access/ads/startupConfig":
                return envelope(api, 0, "success", encode(key, STARTUP.getOrDefault(gameId, new JSONObject()).toString()));
            case "access/ads/info":
                JSONArray units = AD_VALUES.get(mediation);
                return units == null ? envelope(api, 220000, "record not exist", "")
                        : envelope(api, 0, "success", new JSONObject().put("adValue", units).toString());
            case "access/ads/multiPlacementID":
                JSONObject ids = PLACEMENTS.get(mediation);
                return envelope(api, 0, "success", new JSONObject().put("placementIDs", ids == null ? "" : ids.toString()).toString());
            case "access/ads/default":
                return envelope(api, 0, "success", houseAds(gameId, request.optString("orientation")).toString());
            default:
                JSONObject segments = SEGMENTS.get(request.optString("aid"));
                return segments == null ? envelope(api, 200000, "no segments", "")
                        : envelope(api, 0, "success", segments.toString());
        }
    }

    private static JSONObject houseAds(int gameId, String orientation) throws Exception {
        JSONObject data = new JSONObject();
        String base = System.getProperty(BackendServer.SETTING);
        for (JSONObject ad : HOUSE_ADS.getOrDefault(gameId, List.of())) {
            if (!ad.getString("orientation").equals(orientation)) continue;
            JSONObject item = new JSONObject(ad.toString());
            JSONArray materials = item.getJSONArray("materials");
            for (int i = 0; i < materials.length(); i++) {
                materials.getJSONObject(i).put("materialPath", base + materials.getJSONObject(i).getString("materialPath"));
            }
            data.put(ad.getString("unitId"), item);
        }
        return new JSONObject().put("defaultAdsSwitch", data.length() > 0 ? 1 : 0)
                .put("version", Integer.toHexString(data.toString().hashCode())).put("data", data);
    }

    private static String encode(String key, String text) throws Exception {
        byte[] seed = key.getBytes(StandardCharsets.UTF_8);
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(seed, "AES"), new IvParameterSpec(seed));
        char[] chars = Base64.getEncoder().encodeToString(cipher.doFinal(text.getBytes(StandardCharsets.UTF_8))).toCharArray();
        for (int i = 0; i < 8 && chars.length >= 16; i++) {
            char head = chars[i];
            chars[i] = chars[chars.length - 1 - i];
            chars[chars.length - 1 - i] = head;
        }
        return new String(chars);
    }

    private static BackendServer.Reply envelope(String api, int code, String desc, String result) throws Exception {
        return BackendServer.Reply.json(new JSONObject().put("a", api).put("c", code).put("d", desc).put("r", result).toString());
    }

    private static String hmacSha256(String key, String text) throws Exception {
        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
        StringBuilder hex = new StringBuilder();
        for (byte b : mac.doFinal(text.getBytes(StandardCharsets.UTF_8))) hex.append(String.format("%02x", b & 0xff));
        return hex.toString();
    }
}
