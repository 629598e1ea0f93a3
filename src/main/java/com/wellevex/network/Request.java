/*
 * Describes one HTTP call as mutable data: URL, method, timeouts, headers, three payload forms,
 * charset, flags and an optional hook to run before sending. The nested Builder assembles
 * instances, with JSON Content-Type and Accept headers preset. Its build method assigns every
 * field across, so the header and body maps are shared between the builder and the request. A
 * request made with new Request() has a null header map until setHeader is called.
 * preHandleRequest lets the listener given to the Builder edit the request in place.
 */
package com.wellevex.network;

import java.util.HashMap;
import java.util.Map;

public class Request {

    /**
     * Field initializers here and in Builder read this when an object is created, so changing it
     * affects only requests and builders made afterwards.
     */
    public static int defaultTimeout = 5000;

    private String url;
    private String method = Method.GET;
    private int connectTimeout = defaultTimeout;
    private int readTimeout = defaultTimeout;
    private boolean useCache = false;
    /**
     * Null for a request created directly, and addHeader and addHeaders dereference it without a
     * check, so setHeader must come first in that case.
     */
    private Map<String, String> header;
    private Map<String, Object> body;
    private String charsetName = "utf-8";
    private boolean ignoreSSLVerify = false;
    private String postBody;
    private byte[] putData;
    private boolean useGzipRequest = false;

    /**
     * Only Builder.build sets this, since Request has no setter for it, so a directly created
     * request never runs a pre-handle hook.
     */
    private OnPreHandleListener onPreHandleListener;

    /**
     * These are plain string constants, and setMethod accepts any string, so values other than
     * these three are stored unchanged.
     */
    public interface Method {
        String GET = "GET";
        String POST = "POST";
        String PUT = "PUT";
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getMethod() {
        return method;
    }

    public void setMethod(String method) {
        this.method = method;
    }

    public int getConnectTimeout() {
        return connectTimeout;
    }

    public void setConnectTimeout(int connectTimeout) {
        this.connectTimeout = connectTimeout;
    }

    public int getReadTimeout() {
        return readTimeout;
    }

    public void setReadTimeout(int readTimeout) {
        this.readTimeout = readTimeout;
    }

    public Map<String, String> getHeader() {
        return header;
    }

    public void setHeader(Map<String, String> header) {
        this.header = header;
    }

    /**
     * After Builder.build this writes into the builder's own map, so the builder sees the change
     * too; a repeated name replaces the earlier value.
     */
    public void addHeader(String name, String value) {
        header.put(name, value);
    }

    public void addHeaders(Map<String, String> headers) {
        header.putAll(headers);
    }

    public Map<String, Object> getBody() {
        return body;
    }

    public void setBody(Map<String, Object> body) {
        this.body = body;
    }

    public boolean isUseCache() {
        return useCache;
    }

    public void setUseCache(boolean useCache) {
        this.useCache = useCache;
    }

    public String getCharsetName() {
        return charsetName;
    }

    public void setCharsetName(String charsetName) {
        this.charsetName = charsetName;
    }

    public boolean isIgnoreSSLVerify() {
        return ignoreSSLVerify;
    }

    public void setIgnoreSSLVerify(boolean ignoreSSLVerify) {
        this.ignoreSSLVerify = ignoreSSLVerify;
    }

    public String getPostBody() {
        return postBody;
    }

    public void setPostBody(String postBody) {
        this.postBody = postBody;
    }

    public byte[] getPutData() {
        return putData;
    }

    public void setPutData(byte[] putData) {
        this.putData = putData;
    }

    public boolean isUseGzipRequest() {
        return useGzipRequest;
    }

    public void setUseGzipRequest(boolean useGzipRequest) {
        this.useGzipRequest = useGzipRequest;
    }

    /**
     * Runs the listener synchronously on the calling thread and passes this same object, so the
     * listener can change fields through the setters; without a listener it does nothing.
     */
    public void preHandleRequest() {
        if (onPreHandleListener != null) {
            onPreHandleListener.handle(this);
        }
    }

    public interface OnPreHandleListener {
        void handle(Request request);
    }

    public static final class Builder {
        String url;
        String method = Method.GET;
        int connectTimeout = defaultTimeout;
        int readTimeout = defaultTimeout;
        boolean useCache = false;
        Map<String, String> header;
        Map<String, Object> body;
        String charsetName = "utf-8";
        boolean ignoreSSLVerify = false;
        String postBody;
        byte[] putData;
        boolean useGzipRequest = false;

        OnPreHandleListener onPreHandleListener;

        /**
         * Every builder starts with these two headers. addHeader and addHeaders override them,
         * while setHeader replaces the whole map and drops them.
         */
        public Builder() {
            header = new HashMap<>();
            header.put("Content-Type", "application/json; utf-8");
            header.put("Accept", "application/json");
        }

        public Builder setUrl(String url) {
            this.url = url;
            return this;
        }

        public Builder setMethod(String method) {
            this.method = method;
            return this;
        }

        public Builder setConnectTimeout(int connectTimeout) {
            this.connectTimeout = connectTimeout;
            return this;
        }

        public Builder setReadTimeout(int readTimeout) {
            this.readTimeout = readTimeout;
            return this;
        }

        public Builder setUseCache(boolean useCache) {
            this.useCache = useCache;
            return this;
        }

        public Builder setCharsetName(String charsetName) {
            this.charsetName = charsetName;
            return this;
        }

        /**
         * Creates the body map on first use, so a builder that never receives a parameter leaves
         * body null; a repeated key keeps the last value.
         */
        public Builder addParam(String key, Object obj) {
            if (body == null) body = new HashMap<>();
            body.put(key, obj);
            return this;
        }

        /**
         * A null or empty map is ignored and, unlike addParam, does not create body.
         */
        public Builder addParams(Map<String, Object> params) {
            if (params != null && !params.isEmpty()) {
                if (body == null) body = new HashMap<>();
                body.putAll(params);
            }
            return this;
        }

        /**
         * Keeps the caller's map itself, so later addParam calls write into it. Passing null
         * clears body, and the next addParam then starts a fresh map.
         */
        public Builder setParams(Map<String, Object> params) {
            this.body = params;
            return this;
        }

        public Builder addHeader(String name, String value) {
            header.put(name, value);
            return this;
        }

        /**
         * Null or empty input is skipped; otherwise entries override same-named headers, including
         * the two defaults.
         */
        public Builder addHeaders(Map<String, String> headers) {
            if (headers != null && !headers.isEmpty()) {
                header.putAll(headers);
            }
            return this;
        }

        /**
         * Passing null here makes a later addHeader or a gzip build throw NullPointerException,
         * because both dereference header.
         */
        public Builder setHeader(Map<String, String> header) {
            this.header = header;
            return this;
        }

        public Builder setIgnoreSSLVerify(boolean ignoreSSLVerify) {
            this.ignoreSSLVerify = ignoreSSLVerify;
            return this;
        }

        public String getPostBody() {
            return postBody;
        }

        public Builder setPostBody(String postBody) {
            this.postBody = postBody;
            return this;
        }

        public Builder setPutData(byte[] putData) {
            this.putData = putData;
            return this;
        }

        public Builder setUseGzipRequest(boolean useGzipRequest) {
            this.useGzipRequest = useGzipRequest;
            return this;
        }

        public Builder setOnPreHandleListener(OnPreHandleListener onPreHandleListener) {
            this.onPreHandleListener = onPreHandleListener;
            return this;
        }

        /**
         * Each call creates a new Request but hands it the same header and body maps, so requests
         * built from one builder, and the builder itself, see each other's changes.
         */
        public Request build() {
            Request request = new Request();
            request.url = this.url;
            request.method = this.method;
            request.connectTimeout = this.connectTimeout;
            request.readTimeout = this.readTimeout;
            request.useCache = this.useCache;
            request.header = this.header;
            request.body = this.body;
            request.charsetName = this.charsetName;
            request.ignoreSSLVerify = this.ignoreSSLVerify;
            request.postBody = this.postBody;
            request.putData = this.putData;
            request.useGzipRequest = this.useGzipRequest;
            // The gzip header goes into the shared map, so it stays in the builder and appears in
            // any later build, even one with gzip turned off.
            if (useGzipRequest) {
                request.header.put("Content-Encoding", "gzip");
            }
            request.onPreHandleListener = onPreHandleListener;
            return request;
        }

    }

}
