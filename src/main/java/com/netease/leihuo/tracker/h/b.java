package com.netease.leihuo.tracker.h;

import android.app.Activity;

import com.netease.leihuo.tracker.TrackerCallback;
import com.netease.leihuo.tracker.view.Ad;
import com.netease.leihuo.tracker.view.AdActivity;

import java.util.HashMap;
import java.util.Map;

/**
 * The tracker's core: the initialised flag d_3 (every event is dropped while it is false), the
 * event queue a_3, the uploader b_3 and the worker thread c_3. It holds no anonymous classes: b$1
 * and b$2 are classes of their own.
 */
public class b {

    private static final b e_3 = new b();

    public volatile boolean d_3;
    public final e c_3 = new e();
    public final c a_3 = new c(this);
    public final d b_3 = new d(this);

    public static b a() {
        return e_3;
    }

    /**
     * Puts a value that is not null.
     */
    public static void a(Map<String, Object> map, String key, Object value) {
        if (value != null) {
            map.put(key, value);
        }
    }

    /**
     * Shows an ad in AdActivity, which reports to callback.
     */
    public static void a(Activity activity, String pointKey, Ad ad, TrackerCallback callback) {
        a.a = callback;
        AdActivity.start(activity, pointKey, ad);
    }

    /**
     * The parameters of an ad's show and click events.
     */
    public static Map<String, Object> adParams(String placementId, Ad ad) {
        Map<String, Object> params = new HashMap<>();
        params.put("ad_id", ad.getAdId());
        params.put("ad_series_id", ad.getAdSeriesId());
        params.put("ad_charge_mode", ad.getAdChargeMode());
        params.put("ad_bid", ad.getAdBid());
        params.put("ad_app_id", ad.getAdAppId());
        params.put("placement_type", ad.getAdType());
        params.put("ad_creative_id", ad.getAdCreativeId());
        params.put("material_txt", ad.getMaterialTxt());
        params.put("material_type", ad.getAdType());
        params.put("material_url", ad.getMaterialUrl());
        params.put("landing_page_url", ad.getLandingPageUrl());
        params.put("placement_id", placementId);
        params.put("media_source", "sample_media");
        params.put("video_end_image_url", ad.getVideoEndImageUrl());
        params.put("ad_strategy_version", ad.getAdStrategyVersion());
        params.put("dtls", ad.getDtls());
        return params;
    }

    /**
     * Records the show of an ad.
     */
    public void a(String placementId, Ad ad) {
        if (!d_3 || ad == null) {
            return;
        }
        a_3.a("8", "Show", adParams(placementId, ad), 1);
    }

    /**
     * Records a payment.
     */
    public void a(String server, String account, String userId, String orderId, int amount, String currency,
                  int payType) {
        if (!d_3) {
            return;
        }
        Map<String, Object> map = new HashMap<>();
        a(map, "server", server);
        a(map, "account", com.netease.leihuo.tracker.i.c.a(account));
        a(map, "user_id", com.netease.leihuo.tracker.i.c.a(userId));
        a(map, "order_id", orderId);
        a(map, "amount", amount);
        a(map, "currency", currency);
        a(map, "pay_type", payType);
        a_3.a("4", "Pay", map);
    }
}
