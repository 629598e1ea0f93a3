/*
 * A process-wide singleton for ad settings. Four reporting switches are persisted in
 * SharedPreferences named after the app package. The expiry, auto-preload and multi-load settings
 * are kept in memory only. A shared AdPreloadingConfig is also held here. init(context) loads the
 * persisted switches and any stored server preloading JSON; before it runs, the field defaults
 * apply. Setters that take a Context write both to memory and to storage, while the others reset
 * to their defaults in a new process.
 */
package com.wellevex.ad.config;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.wellevex.ad.utils.LogUtils;
import com.wellevex.common.utils.SpUtils;

import java.util.concurrent.TimeUnit;

public class AdConfig {

    private static final String KEY_LOG_AD_VALUE_2AF = "key_log_ad_value_2af";
    private static final String KEY_ENABLE_LOG_AD_EVENT_2FIREBASE = "key_log_ad_event_2firebase";
    private static final String KEY_ENABLE_LOG_AD_EVENT_2FACEBOOK = "key_log_ad_event_2facebook";
    private static final String KEY_ENABLE_LOG_AD_IMPRESSION_EVENT_2FIREBASE = "key_log_ad_impression_event_2firebase";
    public static final int SWITCH_CLOSE = 0;
    public static final int SWITCH_OPEN = 1;

    private static final String KEY_AD_PRELOADING_CONFIG = "key_omni_ads_preloading_config";
    private boolean autoPreLoadNextAd = true;
    private boolean enableAdExpiredScheduled = true;
    /**
     * Read together with expiredTimeUnit, so the default expiry is 55 minutes.
     */
    private long expiredTime = 55;
    private TimeUnit expiredTimeUnit = TimeUnit.MINUTES;

    private boolean enableAppsFlyerLog = true;
    private boolean enableFacebookLogEvent = true;
    private boolean enableFirebaseLogEvent = true;
    private boolean enableAdImpressionEvent = false;
    private boolean enableMultiAdLoad = true;

    private static AdConfig sInstance;

    private AdPreloadingConfig adPreloadingConfig = new AdPreloadingConfig();

    private AdConfig() {
    }

    /**
     * Creates the instance lazily on the first call; the second null check inside the lock stops
     * two threads that both saw null from each creating an instance.
     */
    public static AdConfig getInstance() {
        if (sInstance == null) {
            synchronized (AdConfig.class) {
                if (sInstance == null) {
                    sInstance = new AdConfig();
                }
            }
        }
        return sInstance;
    }

    /**
     * The fallback values match the field initializers (true, true, true, false), so a missing key
     * leaves that switch at its default. Calling init again reloads everything from storage.
     */
    public void init(Context context) {
        SharedPreferences sp = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
        enableAppsFlyerLog = sp.getBoolean(KEY_LOG_AD_VALUE_2AF, true);
        enableFirebaseLogEvent = sp.getBoolean(KEY_ENABLE_LOG_AD_EVENT_2FIREBASE, true);
        enableFacebookLogEvent = sp.getBoolean(KEY_ENABLE_LOG_AD_EVENT_2FACEBOOK, true);
        enableAdImpressionEvent = sp.getBoolean(KEY_ENABLE_LOG_AD_IMPRESSION_EVENT_2FIREBASE, false);

        String adServerPreloadingConfigStr = SpUtils.getString(context, KEY_AD_PRELOADING_CONFIG);
        // The config type records where the setting came from: -1 when nothing is stored, 1 when
        // it is loaded from stored JSON, and 0 when it is set directly through
        // setAdServerPreloadingConfig.
        if (TextUtils.isEmpty(adServerPreloadingConfigStr)) {
            adPreloadingConfig.setConfigType(-1);
        } else {
            // If the stored JSON is malformed, fastjson throws here, before setConfigType runs, so
            // the type keeps its earlier value.
            adPreloadingConfig.setServerPreloadingConfig(JSON.parseObject(adServerPreloadingConfigStr, AdServerPreloadingConfig.class));
            adPreloadingConfig.setConfigType(1);
        }
    }

    public boolean isAutoPreLoadNextAd() {
        return autoPreLoadNextAd;
    }

    public void setAutoPreLoadNextAd(boolean autoPreLoadNextAd) {
        this.autoPreLoadNextAd = autoPreLoadNextAd;
    }

    public boolean isEnableAdExpiredScheduled() {
        return enableAdExpiredScheduled;
    }

    public void setEnableAdExpiredScheduled(boolean enableAdExpiredScheduled) {
        this.enableAdExpiredScheduled = enableAdExpiredScheduled;
    }

    public long getExpiredTime() {
        return expiredTime;
    }

    /**
     * A value of zero or less is logged and ignored; for example, setExpiredTime(0) leaves the
     * previous value, 55 by default.
     */
    public void setExpiredTime(long expiredTime) {
        if (expiredTime <= 0) {
            LogUtils.e("Ad Expired Time must be greater than 0.");
            return;
        }
        this.expiredTime = expiredTime;
    }

    public TimeUnit getExpiredTimeUnit() {
        return expiredTimeUnit;
    }

    /**
     * There is no null check, so a null passed here is stored as it is.
     */
    public void setExpiredTimeUnit(TimeUnit expiredTimeUnit) {
        this.expiredTimeUnit = expiredTimeUnit;
    }

    /**
     * The in-memory flag changes at once, while apply() writes to storage in the background under
     * the same key that init reads.
     */
    public void setEnableAppsFlyerLog(Context context, boolean enable) {
        enableAppsFlyerLog = enable;
        SharedPreferences.Editor edit = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE).edit();
        edit.putBoolean(KEY_LOG_AD_VALUE_2AF, enable).apply();
    }

    public void setEnableFacebookLogEvent(Context context, boolean enable) {
        enableFacebookLogEvent = enable;
        SharedPreferences.Editor edit = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE).edit();
        edit.putBoolean(KEY_ENABLE_LOG_AD_EVENT_2FACEBOOK, enable).apply();
    }

    public void setEnableFirebaseLogEvent(Context context, boolean enable) {
        enableFirebaseLogEvent = enable;
        SharedPreferences.Editor edit = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE).edit();
        edit.putBoolean(KEY_ENABLE_LOG_AD_EVENT_2FIREBASE, enable).apply();
    }

    public void setEnableAdImpressionLogEvent(Context context, boolean enable) {
        enableAdImpressionEvent = enable;
        SharedPreferences.Editor edit = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE).edit();
        edit.putBoolean(KEY_ENABLE_LOG_AD_IMPRESSION_EVENT_2FIREBASE, enable).apply();
    }

    public boolean isEnableAppsFlyerLog() {
        return enableAppsFlyerLog;
    }

    public boolean isEnableFacebookLogEvent() {
        return enableFacebookLogEvent;
    }

    public boolean isEnableFirebaseLogEvent() {
        return enableFirebaseLogEvent;
    }

    public boolean isEnableAdImpressionEvent() {
        return enableAdImpressionEvent;
    }

    public boolean isEnableMultiAdLoad() {
        return enableMultiAdLoad;
    }

    public void setEnableMultiAdLoad(boolean enableMultiAdLoad) {
        this.enableMultiAdLoad = enableMultiAdLoad;
    }

    public AdPreloadingConfig getAdPreloadingConfig() {
        return adPreloadingConfig;
    }

    /**
     * The config is serialized before the in-memory state changes, then saved under the key that
     * init reads. As a result, the type is 0 for the rest of this process and becomes 1 after the
     * next init.
     */
    public void setAdServerPreloadingConfig(Context context, AdServerPreloadingConfig adServerPreloadingConfig) {
        String jsonStr = JSON.toJSONString(adServerPreloadingConfig);
        LogUtils.d("AdConfig#setAdPreloadingConfig " + jsonStr);
        adPreloadingConfig.setServerPreloadingConfig(adServerPreloadingConfig);
        adPreloadingConfig.setConfigType(0);
        SpUtils.putString(context, KEY_AD_PRELOADING_CONFIG, jsonStr);
    }
}
