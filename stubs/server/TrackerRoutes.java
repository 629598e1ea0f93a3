/*
 * Plain stand-in for the ad tracker's server (com.netease.leihuo.tracker; a game's ad and event
 * server, not rebuilt): init, ad request, event upload, the ad material and a landing page. It
 * keeps the apps that called init, the placements an operator set up (placement()) and the events
 * uploaded, and answers from those and from what each request carries. The material (a solid PNG
 * image, an uncompressed AVI video of a few solid frames) is made here in code.
 */
package server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

public final class TrackerRoutes {
    private static final Map<String, String> APPS = new ConcurrentHashMap<>();
    private static final Map<String, Integer> PLACEMENTS = new ConcurrentHashMap<>();
    private static final List<JSONObject> UPLOADS = new ArrayList<>();
    private static final AtomicInteger ADS = new AtomicInteger();

    private TrackerRoutes() {
    }

    public static void register() {
        BackendServer.on("/tracker/init", TrackerRoutes::init);
        BackendServer.on("/tracker/ad", TrackerRoutes::ad);
        BackendServer.on("/tracker/upload", TrackerRoutes::upload);
        BackendServer.on("/tracker/material/*", TrackerRoutes::material);
        BackendServer.on("/tracker/landing/*", call -> new BackendServer.Reply(200, "text/html; charset=utf-8",
                ("<h1>" + call.path.substring(call.path.lastIndexOf('/') + 1) + "</h1>").getBytes(StandardCharsets.UTF_8)));
    }

    /** Sets up a placement that serves ads of a type (1 reward video, 2 screen video, 3 image). */
    public static void placement(String id, int adType) {
        PLACEMENTS.put(id, adType);
    }

    /** The upload requests received, oldest first. */
    public static List<JSONObject> uploads() {
        synchronized (UPLOADS) {
            return new ArrayList<>(UPLOADS);
        }
    }

    private static BackendServer.Reply init(BackendServer.Call call) throws Exception {
        JSONObject body = new JSONObject(call.text());
        String app = body.optString("app_id");
        if (app.isEmpty()) {
            return answer(1, "app id missing", null);
        }
        APPS.put(app, body.optString("channel"));
        return answer(0, "ok", new JSONObject().put("app_id", app).put("channel", APPS.get(app)));
    }

    private static BackendServer.Reply ad(BackendServer.Call call) throws Exception {
        JSONObject body = new JSONObject(call.text());
        String placement = body.optString("placement_id");
        Integer type = PLACEMENTS.get(placement);
        if (!APPS.containsKey(body.optString("app_id"))) {
            return answer(1, "app not initialised", null);
        }
        if (type == null) {
            return answer(1, "no ad for placement " + placement, null);
        }
        String id = "ad-" + ADS.incrementAndGet();
        String base = "http://" + call.header("Host") + "/tracker/material/";
        String[] size = body.optJSONObject("device").optString("resolution", "1x2").split("x");
        boolean video = type == 1 || type == 2;
        JSONObject ad = new JSONObject()
                .put("ad_id", id).put("ad_series_id", placement).put("ad_charge_mode", "CPM").put("ad_bid", "1")
                .put("ad_app_id", body.optString("app_id")).put("ad_creative_id", id + "-creative")
                .put("ad_type", type)
                .put("screen_type", Integer.parseInt(size[0]) > Integer.parseInt(size[1]) ? 1 : 2)
                .put("material_txt", new JSONArray().put("App " + id).put("Ad for " + placement))
                .put("material_url", base + id + (video ? ".avi" : ".png"))
                .put("ad_app_icon", base + "icon-" + id + ".png")
                .put("video_end_image_url", video ? base + "end-" + id + ".png" : "")
                .put("landing_page_url", "http://" + call.header("Host") + "/tracker/landing/" + id)
                .put("ad_strategy_version", "1").put("dtls", "placement=" + placement);
        return answer(0, "ok", ad);
    }

    private static BackendServer.Reply upload(BackendServer.Call call) throws Exception {
        JSONObject body = new JSONObject(call.text());
        if (!APPS.containsKey(body.optString("app_id"))) {
            return answer(1, "app not initialised", null);
        }
        synchronized (UPLOADS) {
            UPLOADS.add(body);
        }
        return answer(0, "ok", new JSONObject().put("received", body.getJSONArray("events").length()));
    }

    private static BackendServer.Reply material(BackendServer.Call call) throws Exception {
        String name = call.path.substring(call.path.lastIndexOf('/') + 1);
        // icons green, end images orange, ad images blue; videos purple
        int rgb = name.startsWith("icon-") ? 0x2E7D32 : name.startsWith("end-") ? 0xEF6C00 : 0x1565C0;
        if (name.endsWith(".png")) {
            return new BackendServer.Reply(200, "image/png", png(64, 64, rgb));
        }
        if (name.endsWith(".avi")) {
            return new BackendServer.Reply(200, "video/x-msvideo", avi(16, 16, 5, 10, 0x6A1B9A));
        }
        return BackendServer.Reply.status(404, "no material " + name);
    }

    private static BackendServer.Reply answer(int code, String msg, JSONObject data) throws Exception {
        JSONObject json = new JSONObject().put("code", code).put("msg", msg);
        if (data != null) {
            json.put("data", data);
        }
        return BackendServer.Reply.json(json.toString());
    }

    /** A PNG of one colour. */
    static byte[] png(int width, int height, int rgb) throws Exception {
        ByteArrayOutputStream rows = new ByteArrayOutputStream();
        try (DeflaterOutputStream deflate = new DeflaterOutputStream(rows)) {
            for (int y = 0; y < height; y++) {
                deflate.write(0);
                for (int x = 0; x < width; x++) {
                    deflate.write(new byte[]{(byte) (rgb >> 16), (byte) (rgb >> 8), (byte) rgb});
                }
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1A, '\n'});
        chunk(out, "IHDR", ByteBuffer.allocate(13).putInt(width).putInt(height).put(new byte[]{8, 2, 0, 0, 0}).array());
        chunk(out, "IDAT", rows.toByteArray());
        chunk(out, "IEND", new byte[0]);
        return out.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws Exception {
        byte[] name = type.getBytes(StandardCharsets.US_ASCII);
        CRC32 crc = new CRC32();
        crc.update(name);
        crc.update(data);
        out.write(ByteBuffer.allocate(4).putInt(data.length).array());
        out.write(name);
        out.write(data);
        out.write(ByteBuffer.allocate(4).putInt((int) crc.getValue()).array());
    }

    /** An uncompressed AVI of frames solid 24-bit frames at fps frames a second. */
    static byte[] avi(int width, int height, int fps, int frames, int rgb) {
        int frameSize = ((width * 3 + 3) & ~3) * height;
        int movi = 4 + frames * (8 + frameSize);
        int hdrl = 4 + (8 + 56) + 8 + (4 + (8 + 56) + (8 + 40));
        ByteBuffer b = ByteBuffer.allocate(12 + 8 + hdrl + 8 + movi + 8 + 16 * frames).order(ByteOrder.LITTLE_ENDIAN);
        b.put(fourcc("RIFF")).putInt(b.capacity() - 8).put(fourcc("AVI "));
        b.put(fourcc("LIST")).putInt(hdrl).put(fourcc("hdrl"));
        b.put(fourcc("avih")).putInt(56).putInt(1000000 / fps).putInt(frameSize * fps).putInt(0).putInt(0x10)
                .putInt(frames).putInt(0).putInt(1).putInt(frameSize).putInt(width).putInt(height)
                .putInt(0).putInt(0).putInt(0).putInt(0);
        b.put(fourcc("LIST")).putInt(4 + (8 + 56) + (8 + 40)).put(fourcc("strl"));
        b.put(fourcc("strh")).putInt(56).put(fourcc("vids")).put(fourcc("DIB ")).putInt(0).putShort((short) 0)
                .putShort((short) 0).putInt(0).putInt(1).putInt(fps).putInt(0).putInt(frames).putInt(frameSize)
                .putInt(-1).putInt(0).putShort((short) 0).putShort((short) 0).putShort((short) width)
                .putShort((short) height);
        b.put(fourcc("strf")).putInt(40).putInt(40).putInt(width).putInt(height).putShort((short) 1)
                .putShort((short) 24).putInt(0).putInt(frameSize).putInt(0).putInt(0).putInt(0).putInt(0);
        b.put(fourcc("LIST")).putInt(movi).put(fourcc("movi"));
        for (int f = 0; f < frames; f++) {
            b.put(fourcc("00db")).putInt(frameSize);
            for (int y = 0; y < height; y++) {
                for (int x = 0; x < width; x++) {
                    b.put((byte) rgb).put((byte) (rgb >> 8)).put((byte) (rgb >> 16));
                }
                for (int pad = width * 3; pad % 4 != 0; pad++) {
                    b.put((byte) 0);
                }
            }
        }
        b.put(fourcc("idx1")).putInt(16 * frames);
        for (int f = 0; f < frames; f++) {
            b.put(fourcc("00db")).putInt(0x10).putInt(4 + f * (8 + frameSize)).putInt(frameSize);
        }
        return b.array();
    }

    private static byte[] fourcc(String code) {
        return code.getBytes(StandardCharsets.US_ASCII);
    }
}
