package com.netease.leihuo.tracker.c.c;

import com.netease.leihuo.tracker.d.e;
import com.netease.leihuo.tracker.d.g;
import com.netease.leihuo.tracker.f.j;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * A JSON POST to the tracker's server. Its base URL is the domain given to init, or the
 * "backend.url" setting when that is set.
 */
public class c {

    /**
     * Receives the server's answer, on a background thread.
     */
    public interface a {
        void onComplete(String pid, d xResponse);
    }

    private final String a_2;
    private final String b_2;
    private final JSONObject c_2;
    private final a d_2;

    public c(String path, String key, JSONObject body, a callback) {
        this.a_2 = path;
        this.b_2 = key;
        this.c_2 = body;
        this.d_2 = callback;
    }

    /**
     * Sends the request in the background and hands the answer to the callback.
     */
    public void a() {
        j.a().a(new Runnable() {
            @Override
            public void run() {
                d response = b();
                if (d_2 != null) {
                    d_2.onComplete(b_2, response);
                }
            }
        });
    }

    /**
     * Sends the request on the calling thread.
     */
    public d b() {
        d response = new d();
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(a(a_2)).openConnection();
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            OutputStream out = connection.getOutputStream();
            out.write(c_2.toString().getBytes("UTF-8"));
            out.close();
            response.a = connection.getResponseCode();
            InputStream in = response.a < 400 ? connection.getInputStream() : connection.getErrorStream();
            response.b = in == null ? null : new String(a(in), "UTF-8");
            response.c = new JSONObject(response.b);
        } catch (Exception ex) {
            if (response.b == null) {
                response.b = String.valueOf(ex.getMessage());
            }
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
        return response;
    }

    /**
     * @return the full URL of a path on the tracker's server
     */
    public static String a(String path) {
        String base = System.getProperty("backend.url", e.a("key_domain"));
        if (base == null) {
            base = "";
        }
        if (base.length() > 0 && !base.startsWith("http://") && !base.startsWith("https://")) {
            base = "http://" + base;
        }
        return base + path;
    }

    /**
     * @return the app ID and channel that init stored and the GDPR flag, the start of every request
     * body
     */
    public static JSONObject c() throws Exception {
        JSONObject body = new JSONObject();
        body.put("app_id", e.a("key_app_id"));
        body.put("channel", e.a("key_app_channel"));
        body.put("is_gdpr", g.c());
        return body;
    }

    public static byte[] a(InputStream in) throws Exception {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        } finally {
            in.close();
        }
    }
}
