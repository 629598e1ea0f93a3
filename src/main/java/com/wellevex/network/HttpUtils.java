package com.wellevex.network;

import java.util.Map;

/**
 * The module's requests: POST of JSON params (the body is the JSON text of the caller's own map,
 * after the request listener ran, so a signature made from that map matches), POST of a prepared
 * body, PUT of bytes and GET. The boolean of the post forms asks for a gzipped body. Results come
 * back on a network thread: onSuccess with the body of a 200, else onFailure with the status, -2
 * for an unknown host or -1 for any other error.
 */
public class HttpUtils {

    public interface Callback {
        void onSuccess(String content);

        void onFailure(int httpStatus, String message);
    }

    private static final RequestClient client = new RequestClient();

    private static Request.Builder builder(String url, String method, int timeout, boolean gzip) {
        return new Request.Builder().setUrl(url).setMethod(method)
                .setConnectTimeout(timeout).setReadTimeout(timeout).setUseGzipRequest(gzip);
    }

    private static void send(Request.Builder builder, Callback callback) {
        client.newCall(builder.build()).enqueue(callback);
    }

    public static void get(String url, Callback callback) {
        send(builder(url, Request.Method.GET, Request.defaultTimeout, false), callback);
    }

    public static void post(String url, Map<String, Object> params, Callback callback) {
        post(url, null, params, Request.defaultTimeout, callback, false);
    }

    public static void post(String url, Map<String, Object> params, int timeout, Callback callback) {
        post(url, null, params, timeout, callback, false);
    }

    public static void post(String url, Map<String, String> headers, Map<String, Object> params, Callback callback) {
        post(url, headers, params, Request.defaultTimeout, callback, false);
    }

    public static void post(String url, Map<String, String> headers, Map<String, Object> params, Callback callback, boolean gzip) {
        post(url, headers, params, Request.defaultTimeout, callback, gzip);
    }

    public static void post(String url, Map<String, String> headers, Map<String, Object> params, int timeout, Callback callback) {
        post(url, headers, params, timeout, callback, false);
    }

    public static void post(String url, Map<String, String> headers, Map<String, Object> params, int timeout, Callback callback, boolean gzip) {
        send(builder(url, Request.Method.POST, timeout, gzip).addHeaders(headers).setParams(params), callback);
    }

    public static void post(String url, Map<String, Object> params, int timeout, Callback callback, boolean gzip,
                            Request.OnPreHandleListener listener) {
        send(builder(url, Request.Method.POST, timeout, gzip).setParams(params).setOnPreHandleListener(listener), callback);
    }

    /** The same request as post; the init call uses this form. */
    public static void postV2(String url, Map<String, Object> params, int timeout, Callback callback, boolean gzip,
                              Request.OnPreHandleListener listener) {
        post(url, params, timeout, callback, gzip, listener);
    }

    public static void postRequest(String url, Map<String, String> headers, String body, boolean gzip, Callback callback) {
        postRequest(url, headers, body, Request.defaultTimeout, callback, gzip);
    }

    public static void postRequest(String url, Map<String, String> headers, String body, int timeout, Callback callback, boolean gzip) {
        send(builder(url, Request.Method.POST, timeout, gzip).addHeaders(headers).setPostBody(body), callback);
    }

    public static void putRequest(String url, Map<String, String> headers, byte[] data, Callback callback) {
        send(builder(url, Request.Method.PUT, Request.defaultTimeout, false).addHeaders(headers).setPutData(data), callback);
    }
}
