package com.netease.leihuo.tracker.f;

import com.netease.leihuo.tracker.c.c.d;
import com.netease.leihuo.tracker.view.Ad;

/**
 * Reads an ad out of the server's answer.
 */
public class a {

    /**
     * @throws Exception with the server's reason when the answer holds no ad
     */
    public static Ad a(d response) throws Exception {
        if (response == null || !response.a() || response.c() == null) {
            throw new Exception(response == null ? "no ad data" : response.b());
        }
        return new Ad(response.c());
    }
}
