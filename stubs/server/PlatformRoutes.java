/*
 * Plain stand-in for the maker's account server (a game's server, not rebuilt): the e-mail account
 * endpoints that com.wellevex.platform calls. Signed requests are checked against the app's secret
 * with the sign the client makes (MD5 of the values sorted by key, each followed by "|", then the
 * secret). It keeps the accounts it registered, the reset codes it mailed (MAILBOX, read by whoever
 * plays the user) and the captcha tokens its captcha page handed out. Replies are {status, msg, data}.
 */
package server;

import org.json.JSONObject;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ThreadLocalRandom;

public final class PlatformRoutes {
    private static final String API = "/auth.platform.example/account_v2/public/api";
    /** The apps this server serves: app id to secret (the manifest's meta-data). */
    private static final Map<String, String> APPS = Collections.singletonMap("uno-android", "uno-android-secret");
    /** Accounts by mail: password, global id, age type and age. */
    private static final Map<String, String[]> ACCOUNTS = new ConcurrentHashMap<>();
    /** The reset codes sent by mail, by address. */
    public static final Map<String, String> MAILBOX = new ConcurrentHashMap<>();
    /** The contact messages received: "mail|content". */
    public static final List<String> MESSAGES = Collections.synchronizedList(new ArrayList<>());
    private static final Set<String> TOKENS = ConcurrentHashMap.newKeySet();

    private PlatformRoutes() {
    }

    public static void register() {
        BackendServer.on("/auth.accounts.example/account_v2/public/recaptcha", call -> {
            String token = UUID.randomUUID().toString();
            TOKENS.add(token);
            String page = "<html><body><script>location.href='omnisdk://captcha?captcha-token=" + token
                    + "';</script></body></html>";
            return new BackendServer.Reply(200, "text/html; charset=utf-8", page.getBytes(StandardCharsets.UTF_8));
        });
        BackendServer.on(API + "/v2/account/login/mail", call -> signed(call, false, p -> {
            String[] account = ACCOUNTS.get(p.optString("user_name"));
            if (account == null) return reply(213, "account does not exist", null);
            if (!account[0].equals(p.optString("password"))) return reply(214, "wrong password", null);
            return user(account);
        }));
        BackendServer.on(API + "/v1/simple/register/mail", call -> signed(call, true, p -> {
            String mail = p.optString("user_name");
            String[] account = {p.optString("password"), String.valueOf(100000 + ACCOUNTS.size()), "", ""};
            if (ACCOUNTS.putIfAbsent(mail, account) != null) return reply(212, "mail already registered", null);
            return user(account);
        }));
        BackendServer.on(API + "/v1/account/age/save", call -> {
            JSONObject p = new JSONObject(call.text());
            for (String[] account : ACCOUNTS.values()) {
                if (account[1].equals(p.optString("GJVID"))) {
                    account[2] = p.optString("type");
                    account[3] = p.optString("age");
                    return reply(200, "ok", null);
                }
            }
            return reply(213, "account does not exist", null);
        });
        BackendServer.on(API + "/v1/simple/reset/prepare", call -> signed(call, true, p -> {
            if (!ACCOUNTS.containsKey(p.optString("mail"))) return reply(213, "account does not exist", null);
            MAILBOX.put(p.optString("mail"), String.valueOf(ThreadLocalRandom.current().nextInt(100000, 1000000)));
            return reply(200, "ok", null);
        }));
        BackendServer.on(API + "/v1/password/reset/check", call -> signed(call, false, p ->
                codeMatches(p) ? reply(200, "ok", null) : reply(220, "wrong code", null)));
        BackendServer.on(API + "/v1/password/reset/deal", call -> signed(call, false, p -> {
            if (!codeMatches(p)) return reply(220, "wrong code", null);
            String[] account = ACCOUNTS.get(p.optString("mail"));
            if (account[0].equals(p.optString("new_password"))) return reply(232, "same as the old password", null);
            account[0] = p.optString("new_password");
            MAILBOX.remove(p.optString("mail"));
            return reply(200, "ok", null);
        }));
        BackendServer.on(API + "/v1/contact/us", call -> signed(call, true, p -> {
            MESSAGES.add(p.optString("mail") + "|" + p.optString("content"));
            return reply(200, "ok", null);
        }));
    }

    /** Age type and age saved for an account, or null when the mail has no account. */
    public static String[] age(String mail) {
        String[] account = ACCOUNTS.get(mail);
        return account == null ? null : new String[]{account[2], account[3]};
    }

    private interface Params {
        BackendServer.Reply answer(JSONObject params) throws Exception;
    }

    private static BackendServer.Reply signed(BackendServer.Call call, boolean captcha, Params handler) throws Exception {
        JSONObject p = new JSONObject(call.text());
        String secret = APPS.get(p.optString("app_id"));
        TreeMap<String, String> sorted = new TreeMap<>();
        for (String key : (Iterable<String>) p::keys) {
            if (!key.equals("sign")) sorted.put(key, String.valueOf(p.get(key)));
        }
        StringBuilder text = new StringBuilder();
        for (String value : sorted.values()) text.append(value).append('|');
        if (secret == null || !md5(text.append(secret).toString()).equals(p.optString("sign"))) {
            return reply(201, "sign error", null);
        }
        String token = p.optString("g_recaptcha_response");
        if (captcha && !token.isEmpty() && !TOKENS.remove(token)) return reply(221, "captcha failed", null);
        return handler.answer(p);
    }

    private static boolean codeMatches(JSONObject p) {
        String code = MAILBOX.get(p.optString("mail"));
        return code != null && code.equals(p.optString("code"));
    }

    private static BackendServer.Reply user(String[] account) throws Exception {
        return reply(200, "ok", new JSONObject().put("jv_code", UUID.randomUUID().toString())
                .put("global_jv_id", account[1]));
    }

    private static BackendServer.Reply reply(int status, String msg, JSONObject data) throws Exception {
        return BackendServer.Reply.json(new JSONObject().put("status", status).put("msg", msg)
                .putOpt("data", data).toString());
    }

    private static String md5(String text) throws Exception {
        byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
        return String.format("%032x", new BigInteger(1, digest));
    }
}
