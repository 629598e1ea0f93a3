/*
 * Plain stand-in for the cross-promotion ad server (the ads-sdk host; a game's server, not rebuilt):
 * the endpoints that com.wellevex.crosspromotion calls. It knows the games added with addGame (id,
 * key, ad switch) and the ads added with addAd. Every call must carry Nosdk-Sign = HMAC-SHA256 of
 * the body with the game's key. /access/ads/init answers the game's switch; /access/ads/get answers
 * the latest ad of the asked type that promotes another game, with the art it serves under
 * /access/ads/file/ (solid images drawn here; a video is a placeholder file that players reject);
 * /access/ads/set records an action (1 show, 2 download, 3 more games) and answers its count.
 */
package server;

import org.json.JSONObject;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;
import javax.imageio.ImageIO;

public final class CrossPromotionRoutes {
    private static final Map<Integer, Object[]> GAMES = new ConcurrentHashMap<>();
    private static final List<int[]> ADS = new CopyOnWriteArrayList<>();
    private static final Map<String, Integer> ACTIONS = new ConcurrentHashMap<>();
    private static final String TEMPLATE_LAYOUT = new JSONObject(Map.ofEntries(
            Map.entry("containerWidth", 720), Map.entry("containerHeight", 1280),
            Map.entry("backgroundWidth", 640), Map.entry("backgroundHeight", 1000),
            Map.entry("adWidth", 600), Map.entry("adHeight", 600), Map.entry("adMarginTop", 40),
            Map.entry("functionAreaMarginTop", 60), Map.entry("functionAreaButtonWidth", 260),
            Map.entry("functionAreaButtonHeight", 90), Map.entry("functionAreaButtonInterval", 40),
            Map.entry("closeButtonWidth", 60), Map.entry("closeButtonHeight", 60),
            Map.entry("closeButtonMarginTop", 0), Map.entry("closeButtonMarginEnd", 0))).toString();

    private CrossPromotionRoutes() {
    }

    interface Answer {
        Object answer(Object[] game, JSONObject request, String base) throws Exception;
    }

    public static void register() {
        BackendServer.on("/access/ads/init", call -> signed(call, (game, request, base) ->
                new JSONObject().put("gameSwitch", (Boolean) game[1] ? 1 : 0)));
        BackendServer.on("/access/ads/get", call -> signed(call, CrossPromotionRoutes::pick));
        BackendServer.on("/access/ads/set", call -> signed(call, (game, request, base) -> {
            String key = request.getInt("adsID") + "/" + request.getInt("actionType");
            return new JSONObject().put("adsID", request.getInt("adsID"))
                    .put("actionType", request.getInt("actionType")).put("count", ACTIONS.merge(key, 1, Integer::sum));
        }));
        BackendServer.on("/access/ads/file/*", CrossPromotionRoutes::file);
    }

    /** A game the server knows: its key signs the calls; adsOn is the game's ad switch. */
    public static void addGame(int gameId, String key, boolean adsOn) {
        GAMES.put(gameId, new Object[]{key, adsOn});
    }

    /** An ad of a type (1 interstitial, 2 game task, 3 H5) promoting a game; returns its adsID. */
    public static int addAd(int type, int displayType, int targetGameId) {
        ADS.add(new int[]{ADS.size() + 1, type, displayType, targetGameId});
        return ADS.size();
    }

    private static BackendServer.Reply signed(BackendServer.Call call, Answer answer) throws Exception {
        JSONObject request = new JSONObject(call.text());
        Object[] game = GAMES.get(request.optInt("gameID"));
        if (game == null) return envelope(call, 1002, "Unknown game " + request.opt("gameID"), null);
        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(new SecretKeySpec(((String) game[0]).getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
        StringBuilder sign = new StringBuilder();
        for (byte b : mac.doFinal(call.body)) sign.append(String.format("%02x", b & 0xFF));
        if (!sign.toString().equals(call.header("Nosdk-Sign"))) return envelope(call, 1001, "Sign error", null);
        Object data = answer.answer(game, request, "http://" + call.header("Host") + "/access/ads/file/");
        return data == null ? envelope(call, 1003, "No ad", null) : envelope(call, 0, "", data);
    }

    private static BackendServer.Reply envelope(BackendServer.Call call, int code, String desc, Object data)
            throws Exception {
        return BackendServer.Reply.json(new JSONObject().put("a", call.path).put("c", code).put("d", desc)
                .put("e", "").put("r", data == null ? JSONObject.NULL : data).toString());
    }

    private static JSONObject pick(Object[] game, JSONObject request, String base) throws Exception {
        for (int i = ADS.size() - 1; i >= 0; i--) {
            int[] ad = ADS.get(i);
            if (ad[1] != request.getInt("type") || ad[3] == request.getInt("gameID")) continue;
            String id = String.valueOf(ad[0]);
            String source = ad[1] == 3 ? base + "page-" + id + ".html" : ad[2] == 5 ? base + "video-" + id + ".mp4"
                    : ad[2] == 2 ? "video" + id : base + "creative-" + id + ".png";
            JSONObject template = new JSONObject().put("closeButton", base + "close-" + id + ".png")
                    .put("downloadButton", base + "download-" + id + ".png").put("frame", base + "frame-" + id + ".png")
                    .put("moreGamesButton", base + "more-" + id + ".png").put("moreGamesUrl", base + "page-" + id + ".html")
                    .put("framePosition", TEMPLATE_LAYOUT);
            return new JSONObject().put("planID", 100 + ad[0]).put("targetGameID", ad[3]).put("adsID", ad[0])
                    .put("type", ad[1]).put("jumpType", 1).put("jumpUrl", "com.example.game" + ad[3])
                    .put("targetIcon", request.optBoolean("needIcon") ? base + "icon-" + id + ".png" : "")
                    .put("adsType", ad[2]).put("adsUrl", source).put("adsStyle", 1).put("closeDelay", 3)
                    .put("needCountdown", 1).put("template", template.toString());
        }
        return null;
    }

    private static BackendServer.Reply file(BackendServer.Call call) throws Exception {
        String name = call.path.substring(call.path.lastIndexOf('/') + 1);
        String id = name.replaceAll("\\D", "");
        if (name.startsWith("page-")) {
            int target = ADS.get(Integer.parseInt(id) - 1)[3];
            String download = "{action:'download',data:{jumpType:1,jumpUrl:'com.example.game" + target
                    + "',targetGameId:" + target + "}}";
            return new BackendServer.Reply(200, "text/html; charset=utf-8", ("<html><body><h1>Ad " + id + "</h1>"
                    + "<button onclick=\"WebViewJavascriptBridge.callHandler('callNativeFromWeb'," + download
                    + ")\">Download</button></body></html>").getBytes(StandardCharsets.UTF_8));
        }
        if (name.endsWith(".mp4")) {
            return new BackendServer.Reply(200, "video/mp4", ("placeholder video " + id).getBytes(StandardCharsets.UTF_8));
        }
        boolean button = !name.startsWith("frame") && !name.startsWith("creative");
        BufferedImage image = new BufferedImage(button ? 120 : 320, button ? 60 : 320, BufferedImage.TYPE_INT_RGB);
        Color color = Color.getHSBColor((name.replaceAll("\\d", "").hashCode() & 0xFF) / 255f, 0.6f, 0.9f);
        for (int x = 0; x < image.getWidth(); x++) {
            for (int y = 0; y < image.getHeight(); y++) image.setRGB(x, y, color.getRGB());
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        return new BackendServer.Reply(200, "image/png", png.toByteArray());
    }
}
