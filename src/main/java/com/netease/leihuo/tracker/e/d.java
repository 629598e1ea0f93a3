package com.netease.leihuo.tracker.e;

import com.netease.leihuo.tracker.c.c.c;

import org.json.JSONObject;

/**
 * The init request: registers the app ID and channel with the tracker's server.
 */
public class d extends c {

    public d(String appId, a callback) {
        super("/tracker/init", appId, b(appId), callback);
    }

    private static JSONObject b(String appId) {
        try {
            return c().put("app_id", appId);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
