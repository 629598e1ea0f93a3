package com.netease.leihuo.tracker.e;

import com.netease.leihuo.tracker.c.c.c;
import com.netease.leihuo.tracker.meta.DeviceInfo;

import org.json.JSONObject;

/**
 * The ad request: asks the tracker's server for an ad of a placement for this device.
 */
public class a extends c {

    public a(String pointKey, DeviceInfo info, c.a callback) {
        super("/tracker/ad", pointKey, b(pointKey, info), callback);
    }

    private static JSONObject b(String pointKey, DeviceInfo info) {
        try {
            return c().put("placement_id", pointKey)
                    .put("device", com.netease.leihuo.tracker.c.e.a.b(info));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
