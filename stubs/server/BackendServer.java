/*
 * Plain stand-in for the maker's backend (every *.example host the code calls: a game's server, not
 * rebuilt). One HTTP server on 127.0.0.1 and a free port, started by the start example and the tests.
 * Each module registers the endpoints its jobs call (see the *Routes classes beside this one); they
 * answer from what the request carries and what they stored before. start() publishes the base URL
 * in the system property "backend.url": the one setting the code reads where it builds its base
 * URLs, so that every host it names points here.
 */
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

public final class BackendServer {
    public static final String SETTING = "backend.url";

    /** A request as it arrived. */
    public static final class Call {
        public final String method;
        public final String path;
        public final String query;
        public final Map<String, List<String>> headers;
        public final byte[] body;

        Call(String method, String path, String query, Map<String, List<String>> headers, byte[] body) {
            this.method = method;
            this.path = path;
            this.query = query;
            this.headers = headers;
            this.body = body;
        }

        public String text() {
            return new String(body, StandardCharsets.UTF_8);
        }

        public String header(String name) {
            for (Map.Entry<String, List<String>> e : headers.entrySet()) {
                if (e.getKey() != null && e.getKey().equalsIgnoreCase(name) && !e.getValue().isEmpty()) {
                    return e.getValue().get(0);
                }
            }
            return null;
        }
    }

    /** An answer: status, content type and body. */
    public static final class Reply {
        public final int status;
        public final String type;
        public final byte[] body;
        public final Map<String, String> headers = new HashMap<>();

        public Reply(int status, String type, byte[] body) {
            this.status = status;
            this.type = type;
            this.body = body;
        }

        public static Reply json(String json) {
            return new Reply(200, "application/json; charset=utf-8", json.getBytes(StandardCharsets.UTF_8));
        }

        public static Reply status(int status, String text) {
            return new Reply(status, "text/plain; charset=utf-8", text.getBytes(StandardCharsets.UTF_8));
        }
    }

    public interface Handler {
        Reply handle(Call call) throws Exception;
    }

    private static final Map<String, Handler> ROUTES = new ConcurrentHashMap<>();
    private static final List<Call> CALLS = Collections.synchronizedList(new ArrayList<>());
    private static HttpServer server;

    private BackendServer() {
    }

    /** Starts the server once and returns its base URL ("http://127.0.0.1:port"). */
    public static synchronized String start() throws IOException {
        if (server == null) {
            server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
            server.createContext("/", BackendServer::serve);
            PlatformRoutes.register();
            server.setExecutor(Executors.newCachedThreadPool());
            TrackerRoutes.register();
            server.start();
            BiRoutes.register();
            WordFilterRoutes.register();
            AdRoutes.register();
            PushRoutes.register();
            ChatRoutes.register();
            CrossPromotionRoutes.register();
            BiRoutes.register();
            NosdkRoutes.register();
        }
        String url = "http://127.0.0.1:" + server.getAddress().getPort();
        System.setProperty(SETTING, url);
        return url;
    }

    /** Registers a handler for a path; a path ending in "/*" takes every path under it. */
    public static void on(String path, Handler handler) {
        ROUTES.put(path, handler);
    }

    /** The requests received so far, oldest first. */
    public static List<Call> calls() {
        synchronized (CALLS) {
            return new ArrayList<>(CALLS);
        }
    }

    private static Handler find(String path) {
        Handler exact = ROUTES.get(path);
        if (exact != null) return exact;
        String best = null;
        for (String key : ROUTES.keySet()) {
            if (key.endsWith("/*") && path.startsWith(key.substring(0, key.length() - 1))
                    && (best == null || key.length() > best.length())) {
                best = key;
            }
        }
        return best == null ? null : ROUTES.get(best);
    }

    private static void serve(HttpExchange exchange) throws IOException {
        Reply reply;
        try (InputStream in = exchange.getRequestBody()) {
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) body.write(buffer, 0, n);
            Call call = new Call(exchange.getRequestMethod(), exchange.getRequestURI().getPath(),
                    exchange.getRequestURI().getRawQuery(), exchange.getRequestHeaders(), body.toByteArray());
            CALLS.add(call);
            Handler handler = find(call.path);
            reply = handler == null ? Reply.status(404, "no endpoint " + call.path) : handler.handle(call);
        } catch (Exception e) {
            reply = Reply.status(500, String.valueOf(e));
        }
        exchange.getResponseHeaders().set("Content-Type", reply.type);
        reply.headers.forEach(exchange.getResponseHeaders()::set);
        exchange.sendResponseHeaders(reply.status, reply.body.length == 0 ? -1 : reply.body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(reply.body);
        }
    }
}
