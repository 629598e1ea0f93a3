/*
 * enqueue hands execute to the client's executor, which encodes the body and opens an
 * HttpURLConnection. It configures the connection from the request's method, timeouts, cache flag
 * and headers, writes the body, then turns the status into a callback. Each execute opens its own
 * connection and drops it in finally.
 */
package com.wellevex.network;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.Map;
import java.util.zip.GZIPOutputStream;

import org.json.JSONObject;

/**
 * Sends a Request over HttpURLConnection on the client's pool. The listener of the request runs
 * first, so that what it adds (headers, a signature) goes out; the body is the put data, else the
 * post body, else the JSON text of the params (gzipped when the request says so). Only 200 is a
 * success; other statuses fail with their code, an unknown host with -2, any other error with -1.
 */
public class RealCall implements Call {
    private final RequestClient client;
    private final Request request;

    public RealCall(RequestClient client, Request request) {
        this.client = client;
        this.request = request;
    }

    @Override
    public void enqueue(HttpUtils.Callback callback) {
        client.executorService().execute(() -> execute(callback));
    }

    private void execute(HttpUtils.Callback callback) {
        HttpURLConnection connection = null;
        try {
            // Must come before body() and the header loop so that whatever the listener adds is
            // sent.
            request.preHandleRequest();
            byte[] body = body();
            connection = (HttpURLConnection) new URL(request.getUrl()).openConnection();
            connection.setRequestMethod(request.getMethod());
            connection.setConnectTimeout(request.getConnectTimeout());
            connection.setReadTimeout(request.getReadTimeout());
            connection.setUseCaches(request.isUseCache());
            if (request.getHeader() != null) {
                for (Map.Entry<String, String> e : request.getHeader().entrySet()) {
                    connection.setRequestProperty(e.getKey(), e.getValue());
                }
            }
            // A GET has a null body, so no output stream is opened.
            if (body != null) {
                connection.setDoOutput(true);
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(body);
                }
            }
            int code = connection.getResponseCode();
            if (code == 200) {
                callback.onSuccess(read(connection.getInputStream()));
            } else {
                // A 404, for instance, reaches onFailure(404, message) and its response body is
                // never read.
                callback.onFailure(code, connection.getResponseMessage());
            }
        } catch (UnknownHostException e) {
            callback.onFailure(-2, e.toString());
        } catch (Exception e) {
            callback.onFailure(-1, e.toString());
        } finally {
            // Runs after the callback has returned, on success and failure alike.
            if (connection != null) connection.disconnect();
        }
    }

    private byte[] body() throws IOException {
        if (Request.Method.GET.equals(request.getMethod())) return null;
        byte[] body = request.getPutData();
        // Sources are tried in order put data, post body, params; each is used only while body is
        // still null.
        if (body == null && request.getPostBody() != null) {
            body = request.getPostBody().getBytes(request.getCharsetName());
        }
        if (body == null && request.getBody() != null) {
            // The params map becomes a JSONObject, so a map {a=1} is sent as {"a":1}.
            body = new JSONObject(request.getBody()).toString().getBytes(request.getCharsetName());
        }
        if (body != null && request.isUseGzipRequest()) {
            ByteArrayOutputStream zipped = new ByteArrayOutputStream();
            // Closing the GZIP stream writes its trailer, so toByteArray must come after this
            // block.
            try (GZIPOutputStream gzip = new GZIPOutputStream(zipped)) {
                gzip.write(body);
            }
            body = zipped.toByteArray();
        }
        return body;
    }

    private String read(InputStream in) throws IOException {
        try (InputStream input = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = input.read(buffer)) > 0; ) out.write(buffer, 0, n);
            // Decoded with the same charset the body was encoded with.
            return out.toString(request.getCharsetName());
        }
    }
}
