/*
 * Plain stand-in for the nosdk endpoints beside login and pay (part of the backend stand-in, see
 * NosdkRoutes for the signing and the envelope): deep links (created links, the share-link pages
 * that record the visitor's user agent, link info and the first-install match, whose data the
 * server encrypts with the game key as the client decodes it), the file upload pre-sign and its
 * storage host, announcements, the chat token, contact mail, the game's own requests, the log and
 * ANR uploads, the privacy pages and the offline web resources (a config, a zip and a page made in
 * code). The log upload is signed with a key made from a hidden seed: the server checks it only
 * against a seed registered with logSeed(bundle, seed) and refuses the rest.
 */
package server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.zip.GZIPInputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public final class NosdkWebRoutes {
    static final String PRIVACY = "privacy.platform.example";
    private static final String SDK = NosdkRoutes.SDK;
    private static final String STORAGE = "storage.platform.example";
    private static final String WEB = "web.platform.example";
    private static final String[] SHARE_HOSTS = {"s.share-link.example", "s.short-link.example",
            "appsite.share-link.example", "appsite-pre.share-link.example", "appsite-qa1.share-link.example"};
    private static final String[] PAGE_HOSTS = {PRIVACY, "privacy-pre.platform.example", "privacy-tw.game.example",
            "privacy-tw.office.platform.example"};
    private static final Map<String, JSONObject> LINKS = new ConcurrentHashMap<>();
    /** The share-link visits, "user agent" to link id, latest last. */
    private static final List<String[]> VISITS = Collections.synchronizedList(new ArrayList<>());
    private static final Map<String, byte[]> FILES = new ConcurrentHashMap<>();
    private static final Map<String, String> LOG_SEEDS = new ConcurrentHashMap<>();
    /** The logs uploaded: "bundle/file name" to content. */
    public static final Map<String, byte[]> LOGS = new ConcurrentHashMap<>();
    /** The ANR envelopes received (Sentry envelope text). */
    public static final List<String> ANRS = Collections.synchronizedList(new ArrayList<>());
    /** The contact mails received: "group|mail|content". */
    public static final List<String> MAILS = Collections.synchronizedList(new ArrayList<>());
    private static final Map<String, Integer> WEB_VERSIONS = new ConcurrentHashMap<>();

    private NosdkWebRoutes() {
    }

    static void register() {
        NosdkRoutes.api(SDK, "deeplink/url/create", true, r -> {
            String linkId = UUID.randomUUID().toString().replace("-", "").substring(0, 12);
            LINKS.put(linkId, new JSONObject().put("linkID", linkId).put("game", r.game.id)
                    .put("extInfo", r.p.optString("extInfo")).put("actionID", r.p.optString("templateID"))
                    .put("shareImage", r.p.optString("shareImage")).put("title", r.p.optString("title"))
                    .put("description", r.p.optString("description")));
            return new JSONObject().put("linkID", linkId).put("deepLinkUrl", "https://" + SHARE_HOSTS[0] + "/" + linkId);
        });
        NosdkRoutes.api(SDK, "deeplink/url/info", false, r -> {
            JSONObject link = LINKS.get(NosdkRoutes.required(r, "linkID"));
            if (link == null || link.getInt("game") != r.game.id) throw new NosdkRoutes.Refusal(400001, "Unknown link");
            return encrypt(r, link);
        });
        NosdkRoutes.api(SDK, "deeplink/url/match", false, r -> {
            String agent = NosdkRoutes.required(r, "userAgent");
            synchronized (VISITS) {
                for (int i = VISITS.size() - 1; i >= 0; i--) {
                    JSONObject link = LINKS.get(VISITS.get(i)[1]);
                    if (VISITS.get(i)[0].equals(agent) && link.getInt("game") == r.game.id) return encrypt(r, link);
                }
            }
            return null;
        });
        for (String host : SHARE_HOSTS) BackendServer.on("/" + host + "/*", NosdkWebRoutes::visit);
        NosdkRoutes.api(SDK, "deeplink/presign/put", true, r -> {
            String key = r.game.id + "/" + UUID.randomUUID() + "." + r.p.optString("filePattern", "bin");
            String url = r.base() + "/" + STORAGE + "/" + key;
            return new JSONObject().put("putURL", url).put("downloadURL", url);
        });
        BackendServer.on("/" + STORAGE + "/*", call -> {
            String key = call.path.substring(STORAGE.length() + 2);
            if ("PUT".equals(call.method)) {
                FILES.put(key, call.body);
                return BackendServer.Reply.status(200, "stored");
            }
            byte[] file = FILES.get(key);
            return file == null ? BackendServer.Reply.status(404, "no file " + key)
                    : new BackendServer.Reply(200, "application/octet-stream", file);
        });
        NosdkRoutes.api(NosdkRoutes.GATE, "anouncement/get/list", false, r -> {
            JSONArray list = new JSONArray();
            for (JSONObject item : r.game.announcements) {
                if (item.optString("lang").equals(r.p.optString("lang")) && item.optInt("type") == r.p.optInt("type")) {
                    list.put(item);
                }
            }
            return new JSONObject().put("list", list);
        });
        for (String kind : new String[]{"agora", "yunxin"}) {
            NosdkRoutes.api("chat.platform.example", "chat/" + kind + "/token", false, r -> new JSONObject()
                    .put("token", kind + "-" + NosdkRoutes.hmac(r.game.key, (NosdkRoutes.required(r, "channelName") + "|"
                            + NosdkRoutes.required(r, "uid") + "|" + r.p.optString("role") + "|" + UUID.randomUUID())
                            .getBytes(StandardCharsets.UTF_8))));
        }
        BackendServer.on("/auth.platform.example/account_v2/public/api/v1/game/contact/us", call -> {
            JSONObject p = new JSONObject(call.text());
            boolean valid = p.optString("mail").matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+");
            if (valid) MAILS.add(p.optString("group") + "|" + p.optString("mail") + "|" + p.optString("content"));
            return BackendServer.Reply.json(new JSONObject().put("status", valid ? 200 : 211)
                    .put("msg", valid ? "ok" : "mail invalid").toString());
        });
        BackendServer.on("/game.platform.example/*", call -> NosdkRoutes.signed(call, call.path.substring(1), false, r -> {
            NosdkRoutes.Account account = NosdkRoutes.session(call.header("sessionID"));
            return new JSONObject().put("path", call.path.substring(call.path.indexOf('/', 1)))
                    .put("aid", account == null ? JSONObject.NULL : account.aid).put("params", r.p);
        }));
        BackendServer.on("/log.platform.example/gate/upload/log", NosdkWebRoutes::log);
        BackendServer.on("/anr.platform.example/api/*", call -> {
            byte[] body = call.body;
            if ("gzip".equalsIgnoreCase(call.header("Content-Encoding"))) {
                body = new GZIPInputStream(new ByteArrayInputStream(body)).readAllBytes();
            }
            if (!String.valueOf(call.header("X-Sentry-Auth")).contains("sentry_key=")) {
                return BackendServer.Reply.status(401, "no sentry key");
            }
            ANRS.add(new String(body, StandardCharsets.UTF_8));
            return BackendServer.Reply.json(new JSONObject().put("id", UUID.randomUUID().toString().replace("-", "")).toString());
        });
        for (String host : PAGE_HOSTS) BackendServer.on("/" + host + "/*", call -> page(host, call));
        BackendServer.on("/" + WEB + "/*", NosdkWebRoutes::web);
    }

    /** The seed the log upload's key is made from, for an app's bundle id. */
    public static void logSeed(String bundleId, String seed) {
        LOG_SEEDS.put(bundleId, seed);
    }

    /** Publishes a new version of a web page's offline resources. */
    public static void publishWeb(String name) {
        WEB_VERSIONS.put(name, WEB_VERSIONS.getOrDefault(name, 1) + 1);
    }

    /** Adds an announcement of a game ("lang" and "type" pick whom it is for). */
    public static void announce(int gameId, JSONObject item) {
        NosdkRoutes.game(gameId).announcements.add(item);
    }

    /** A file uploaded through the pre-signed URL, or null. */
    public static byte[] file(String key) {
        return FILES.get(key);
    }

    /** The link data, encoded as the client decodes it: AES-128-CBC with the game key, base64, ends swapped. */
    private static String encrypt(NosdkRoutes.Req r, JSONObject link) throws Exception {
        byte[] key = r.game.key.getBytes(StandardCharsets.UTF_8);
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        try {
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(key));
        } catch (Exception e) {
            throw new NosdkRoutes.Refusal(1003, "The game key is no AES-128 key");
        }
        JSONObject data = new JSONObject(link, new String[]{"linkID", "extInfo", "actionID", "shareImage"});
        char[] text = Base64.getEncoder().encodeToString(cipher.doFinal(data.toString().getBytes(StandardCharsets.UTF_8)))
                .toCharArray();
        for (int i = 0; i < 8 && text.length >= 16; i++) {
            char c = text[i];
            text[i] = text[text.length - 1 - i];
            text[text.length - 1 - i] = c;
        }
        return new String(text);
    }

    /**
     * The publisher's pages: the personal-data request form (account id, the PIN the game showed,
     * opt out or delete), its "request" answer, and the privacy and terms texts.
     */
    private static BackendServer.Reply page(String host, BackendServer.Call call) {
        Map<String, String> q = new java.util.HashMap<>();
        for (String pair : call.query == null ? new String[0] : call.query.split("&")) {
            String[] kv = pair.split("=", 2);
            q.put(kv[0], kv.length > 1 ? java.net.URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
        }
        String path = call.path.substring(host.length() + 2);
        if (path.equals("request")) {
            synchronized (NosdkRoutes.LOCK) {
                NosdkRoutes.Account a = NosdkRoutes.account(q.get("aid"));
                if (a == null || a.pin.isEmpty() || !a.pin.equals(q.get("pin"))) return html(host, "<p>Wrong account or PIN.</p>");
                if ("delete".equals(q.get("request"))) a.deleted = true;
                else a.optOut = 1;
                return html(host, "<p>Request " + q.get("request") + " done for account " + a.aid + ".</p>");
            }
        }
        if (!path.isEmpty()) return html(host, "<h1>" + host + "</h1><p>The publisher's " + path + " text.</p>");
        return html(host, "<h1>Personal data request</h1><form action=\"request\">Account <input name=\"aid\"> PIN "
                + "<input name=\"pin\"><select name=\"request\"><option>optout</option><option>delete</option></select>"
                + "<button>Send</button></form>");
    }

    private static BackendServer.Reply visit(BackendServer.Call call) {
        String linkId = call.path.substring(call.path.lastIndexOf('/') + 1);
        JSONObject link = LINKS.get(linkId);
        if (link == null) return BackendServer.Reply.status(404, "no link " + linkId);
        VISITS.add(new String[]{String.valueOf(call.header("User-Agent")), linkId});
        return html(link.optString("title"), "<h1>" + link.optString("title") + "</h1><p>" + link.optString("description") + "</p>");
    }

    private static BackendServer.Reply log(BackendServer.Call call) throws Exception {
        String body = new String(call.body, StandardCharsets.ISO_8859_1);
        String boundary = body.substring(0, Math.max(0, body.indexOf("\r\n")));
        String bundle = null, name = null;
        byte[] file = null;
        for (String part : boundary.isEmpty() ? new String[0] : body.split(java.util.regex.Pattern.quote(boundary))) {
            int split = part.indexOf("\r\n\r\n");
            if (split < 0) continue;
            String head = part.substring(0, split), content = part.substring(split + 4, Math.max(split + 4, part.length() - 2));
            if (head.contains("name=\"bundleID\"")) bundle = content;
            if (head.contains("filename=\"")) {
                name = head.replaceAll("(?s).*filename=\"([^\"]*)\".*", "$1");
                file = content.getBytes(StandardCharsets.ISO_8859_1);
            }
        }
        String seed = bundle == null ? null : LOG_SEEDS.get(bundle);
        if (file == null) return NosdkRoutes.envelope("gate/upload/log", 1004, "No file", null);
        if (seed == null || !NosdkRoutes.hmac(md5(bundle + "|" + seed).substring(8, 24), (bundle + "|" + file.length)
                .getBytes(StandardCharsets.UTF_8)).equals(call.header("Nosdk-Sign"))) {
            return NosdkRoutes.envelope("gate/upload/log", 1001, "Sign error", null);
        }
        LOGS.put(bundle + "/" + name, file);
        return NosdkRoutes.envelope("gate/upload/log", 0, "success", new JSONObject().put("file", name).put("size", file.length));
    }

    /** A page's offline resources: config.json (protocol 1), <version>.zip and index.html, made in code. */
    private static BackendServer.Reply web(BackendServer.Call call) throws Exception {
        String[] parts = call.path.substring(WEB.length() + 2).split("/");
        if (parts.length != 2) return BackendServer.Reply.status(404, "no web resource " + call.path);
        String name = parts[0], base = "http://" + call.header("Host") + "/" + WEB + "/" + name + "/";
        int version = WEB_VERSIONS.getOrDefault(name, 1);
        switch (parts[1]) {
            case "config.json":
                return BackendServer.Reply.json(new JSONObject().put("name", name).put("version", String.valueOf(version))
                        .put("web_url", base + "index.html").put("resource", base + version + ".zip")
                        .put("protocolVersion", "1").toString());
            case "index.html":
                return html(name, page(name, version));
            default:
                ByteArrayOutputStream zip = new ByteArrayOutputStream();
                try (ZipOutputStream out = new ZipOutputStream(zip)) {
                    out.putNextEntry(new ZipEntry("index.html"));
                    out.write(page(name, version).getBytes(StandardCharsets.UTF_8));
                    out.putNextEntry(new ZipEntry("app.js"));
                    out.write(("document.title = '" + name + " " + version + "';").getBytes(StandardCharsets.UTF_8));
                }
                return new BackendServer.Reply(200, "application/zip", zip.toByteArray());
        }
    }

    private static String page(String name, int version) {
        return "<h1>" + name + "</h1><p>Version " + version + "</p><script src=\"app.js\"></script>";
    }

    private static BackendServer.Reply html(String title, String body) {
        String page = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body>"
                + body + "</body></html>";
        return new BackendServer.Reply(200, "text/html; charset=utf-8", page.getBytes(StandardCharsets.UTF_8));
    }

    private static String md5(String text) throws Exception {
        byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
        return String.format("%032x", new BigInteger(1, digest));
    }
}
