package com.wellevex.network;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.wellevex.common.utils.SecurityUtils;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import server.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class HttpUtilsTest {
    private String base;

    /** Records the one answer of a request. */
    static class Result implements HttpUtils.Callback {
        /**
         * The count of one means the first answer, success or failure, releases get(). Only one of
         * content and code is set; the other keeps null or 0.
         */
        final CountDownLatch done = new CountDownLatch(1);
        /**
         * Volatile because the callback may run on a thread other than the test thread that reads
         * it after get().
         */
        volatile String content;
        volatile int code;

        @Override
        public void onSuccess(String content) {
            this.content = content;
            done.countDown();
        }

        @Override
        public void onFailure(int code, String message) {
            this.code = code;
            done.countDown();
        }

        Result get() throws InterruptedException {
            // Waits at most 20 seconds, so a request that never answers fails the test here
            // instead of hanging it.
            assertTrue(done.await(20, TimeUnit.SECONDS));
            return this;
        }
    }

    @Before
    public void setUp() throws Exception {
        // start returns the base URL that every request in this class is built on.
        base = BackendServer.start();
        // Any path under /echo answers the same JSON, so the tests can check the request side
        // alone.
        BackendServer.on("/echo/*", call -> BackendServer.Reply.json("{\"ok\":true}"));
    }

    private static BackendServer.Call last(String path) {
        List<BackendServer.Call> calls = BackendServer.calls();
        // Scans newest first, so when a path was hit more than once the latest call is returned.
        for (int i = calls.size() - 1; i >= 0; i--) {
            if (calls.get(i).path.equals(path)) return calls.get(i);
        }
        throw new AssertionError("no call to " + path);
    }

    @Test
    public void postSendsTheJsonTextThatTheListenerSigned() throws Exception {
        Map<String, Object> params = new LinkedHashMap<>();
        params.put("gameID", 7);
        params.put("dicts", new Object[]{Collections.singletonMap("dict_id", 2)});
        Result result = new Result();
        // The listener signs the text of new JSONObject(params). The assertion below recomputes
        // the HMAC over the body the server received, so the two match only if post sends exactly
        // that text.
        HttpUtils.post(base + "/echo/post", params, Request.defaultTimeout, result, false, request ->
                request.addHeader("Nosdk-Sign", SecurityUtils.HMAC_SHA256("key", new JSONObject(params).toString())));

        assertEquals("{\"ok\":true}", result.get().content);
        BackendServer.Call call = last("/echo/post");
        assertEquals("POST", call.method);
        assertEquals(SecurityUtils.HMAC_SHA256("key", call.text()), call.header("Nosdk-Sign"));
        // The nested array of maps arrives as a JSON array of objects.
        assertEquals(2, new JSONObject(call.text()).getJSONArray("dicts").getJSONObject(0).getInt("dict_id"));
    }

    @Test
    public void getAndPutReachTheBackendWithTheirHeadersAndData() throws Exception {
        assertEquals("{\"ok\":true}", get(base + "/echo/get").content);
        assertEquals("GET", last("/echo/get").method);

        byte[] data = "file".getBytes(StandardCharsets.UTF_8);
        Result put = new Result();
        HttpUtils.putRequest(base + "/echo/put", Collections.singletonMap("Content-Type", "image/png"), data, put);
        assertEquals("{\"ok\":true}", put.get().content);
        BackendServer.Call call = last("/echo/put");
        assertEquals("PUT", call.method);
        assertEquals("image/png", call.header("Content-Type"));
        // The raw bytes reach the server unchanged.
        assertArrayEquals(data, call.body);
    }

    private static Result get(String url) throws InterruptedException {
        Result result = new Result();
        HttpUtils.get(url, result);
        return result.get();
    }

    @Test
    public void failuresGiveTheStatusOrMinusOneOrMinusTwoForAnUnknownHost() throws Exception {
        // An unrouted path gives the server's status, 404, as the failure code.
        assertEquals(404, get(base + "/nothing-here").code);
        // Nothing listens on port 1, so the connection fails and reports -1.
        assertEquals(-1, get("http://127.0.0.1:1/").code);
        // An IPv6 address with a zone name that no interface has cannot be resolved, which gives
        // the -2 for an unknown host.
        assertEquals(-2, get("http://[::1%nosuchif]:9/").code);
    }
}
