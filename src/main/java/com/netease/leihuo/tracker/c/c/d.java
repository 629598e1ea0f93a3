package com.netease.leihuo.tracker.c.c;

import org.json.JSONObject;

/**
 * The answer of the tracker's server: the HTTP status (-1 when none came), the body and its JSON
 * envelope {"code": 0, "msg": ..., "data": ...}.
 */
public class d {

    public int a = -1;

    public String b;

    public JSONObject c;

    /**
     * @return whether the server answered with code 0
     */
    public boolean a() {
        return a == 200 && c != null && c.optInt("code", -1) == 0;
    }

    /**
     * @return the reason of a failed answer
     */
    public String b() {
        if (c != null && c.has("msg")) {
            return c.optString("msg");
        }
        return b != null ? b : "request failed, status " + a;
    }

    /**
     * @return the data of the answer, null when there is none
     */
    public JSONObject c() {
        return c == null ? null : c.optJSONObject("data");
    }
}
