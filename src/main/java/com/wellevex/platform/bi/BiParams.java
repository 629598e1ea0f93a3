/*
 * Static helpers that build the raw parameter maps passed with analytics events; each call returns
 * a new mutable HashMap, so callers may add further keys.
 */
package com.wellevex.platform.bi;

import java.util.HashMap;
import java.util.Map;

public abstract class BiParams {

    public static Map stepParams(int stepid) {
        Map map = new HashMap();
        map.put("stepid", stepid);
        return map;
    }
    public static Map viewTypeParams(int viewType) {
        Map map = new HashMap();
        map.put("view_type", viewType);
        return map;
    }
    /**
     * Builds on messageParams, so the result holds both "msg" and "fail_type"; callers in this
     * code use 0 for rejected input and 1 for failed requests.
     */
    public static Map failParams(int failType, String msg) {
        Map map = messageParams(msg);
        map.put("fail_type", failType);
        return map;
    }

    public static Map messageParams(String msg) {
        Map map = new HashMap();
        map.put("msg", msg);
        return map;
    }

    public static Map actionParams(String action, int code, String msg) {
        Map map = new HashMap();
        map.put("action", action);
        map.put("code", code);
        map.put("msg", msg);
        return map;
    }
}
