/*
 * Plain stand-in for the maker's BI log hosts (bi-log*.example, part of the backend stand-in): the
 * upload endpoint POST /<host>/<action>, whose body is a JSON array of log objects. A well-formed
 * array is stored line by line under its action and answered 200; anything else is answered 400.
 * Tests can make the next uploads of an action answer other statuses (e.g. 400 or 503) with
 * answerNext.
 */
package server;

import org.json.JSONArray;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;

public final class BiRoutes {
    private static final String[] HOSTS = {"bi-log.example", "bi-log-2.example", "bi-log-3.example", "bi-log-4.example"};
    private static final Map<String, List<String>> LINES = new ConcurrentHashMap<>();
    private static final Map<String, Queue<Integer>> NEXT = new ConcurrentHashMap<>();

    private BiRoutes() {
    }

    public static void register() {
        for (String host : HOSTS) {
            BackendServer.on("/" + host + "/*", BiRoutes::upload);
        }
    }

    /** The next uploads of the action get these statuses, one each, then it answers as usual again. */
    public static void answerNext(String action, int... statuses) {
        for (int status : statuses) NEXT.computeIfAbsent(action, k -> new ConcurrentLinkedQueue<>()).add(status);
    }

    /** The log lines stored so far under an action (e.g. "sdk.omnisdk"), oldest first. */
    public static List<String> lines(String action) {
        List<String> lines = LINES.get(action);
        if (lines == null) return new ArrayList<>();
        synchronized (lines) {
            return new ArrayList<>(lines);
        }
    }

    private static BackendServer.Reply upload(BackendServer.Call call) {
        String action = call.path.substring(call.path.indexOf('/', 1) + 1);
        Queue<Integer> next = NEXT.get(action);
        Integer forced = next == null ? null : next.poll();
        if (forced != null) return BackendServer.Reply.status(forced, "answered " + forced + " as asked");
        if (!"POST".equals(call.method)) return BackendServer.Reply.status(405, "POST only");
        JSONArray logs;
        try {
            logs = new JSONArray(call.text());
            for (int i = 0; i < logs.length(); i++) logs.getJSONObject(i);
        } catch (Exception e) {
            return BackendServer.Reply.status(400, "not a JSON array of logs: " + e.getMessage());
        }
        List<String> lines = LINES.computeIfAbsent(action, k -> new ArrayList<>());
        synchronized (lines) {
            for (int i = 0; i < logs.length(); i++) lines.add(logs.optJSONObject(i).toString());
        }
        return BackendServer.Reply.json("{\"code\":0,\"count\":" + logs.length() + "}");
    }
}
