/*
 * Builds Google Mobile Ads request builders from one process-wide consent flag. When consent is
 * withheld, both factories attach AdMob network extras with the npa flag, which asks for
 * non-personalized ads. createAdRequest also copies whitelisted targeting segments from a JSON
 * string in shared preferences. Builders already created are not affected by a later
 * setConsentGdpr call.
 */
package com.wellevex.ad.platform.admob.manager;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdRequest;
import com.wellevex.ad.platform.admob.AdmobAdsManager;
import com.wellevex.common.utils.SpUtils;

import java.util.Iterator;

import org.json.JSONObject;

/**
 * AdRequest 构造类
 *
 */
public class AdRequestCreator {

    /**
     * Static and shared by all callers; starts as granted, so no npa extra is added until
     * setConsentGdpr(false) is called.
     */
    private static boolean consentGdpr = true;

    private static int days_in_app = 0;

    /**
     * 设置 GDPR 同意状态
     *
     * @param consent GDPR 同意状态
     */
    public static void setConsentGdpr(boolean consent) {
        consentGdpr = consent;
    }

    /**
     * 构造 AdRequest Builder
     *
     */
    public static AdRequest.Builder create() {
        AdRequest.Builder builder = new AdRequest.Builder();

        if (!consentGdpr) {
            Bundle extras = new Bundle();
            extras.putString("npa", "1");
            builder.addNetworkExtrasBundle(AdMobAdapter.class, extras);
        }
        return builder;
    }

    /**
     * 构造 AdRequest Builder
     *
     * @param context    上下文
     */
    public static AdRequest.Builder createAdRequest(Context context) {
        AdRequest.Builder builder = new AdRequest.Builder();
        Bundle extras = new Bundle();
        if (!consentGdpr) {
            extras.putString("npa", "1");
        }

        String segmentsConfig = SpUtils.getString(context, AdmobAdsManager.Companion.getADMOB_SEGMENTS_CONFIG_KEY(), "");
        // An empty config skips targeting; malformed JSON throws inside the try and is swallowed,
        // leaving only the extras.
        if (!segmentsConfig.isEmpty()) {
            try {
                JSONObject jsonObject = new JSONObject(segmentsConfig);
                Iterator<String> keys = jsonObject.keys();
                while (keys.hasNext()) {
                    String key = keys.next();
                    // Only these fixed keys become custom targeting. Example:
                    // {"111":"a","999":"b","222":""} adds only 111=a, because 999 is not listed
                    // and 222 is empty.
                    switch (key) {
                        case "111":
                        case "222":
                        case "333":
                        case "444":
                        case "555":
                            String value = jsonObject.optString(key);
                            if (!TextUtils.isEmpty(value)) {
                                builder.addCustomTargeting(key, value);
                            }
                            break;
                    }
                }
            } catch (Exception e) {
                //ignore
            }
        }
        // Attached unconditionally, so the bundle is present, and empty, even when consent is
        // granted.
        builder.addNetworkExtrasBundle(AdMobAdapter.class, extras);
        return builder;
    }
}
