package com.netease.leihuo.tracker;

import android.app.Activity;
import android.content.Context;

import com.netease.leihuo.tracker.c.b.a;
import com.netease.leihuo.tracker.constants.CurrencyUnit;
import com.netease.leihuo.tracker.constants.PayType;
import com.netease.leihuo.tracker.d.d;
import com.netease.leihuo.tracker.d.e;
import com.netease.leihuo.tracker.d.f;
import com.netease.leihuo.tracker.d.g;
import com.netease.leihuo.tracker.d.k;
import com.netease.leihuo.tracker.f.i;
import com.netease.leihuo.tracker.f.j;
import com.netease.leihuo.tracker.h.b;
import com.netease.leihuo.tracker.h.b$1;
import com.netease.leihuo.tracker.h.b$2;
import com.netease.leihuo.tracker.i.c;
import com.netease.leihuo.tracker.meta.DeviceInfo;
import com.netease.leihuo.tracker.view.Ad;

import java.util.HashMap;
import java.util.Map;

/**
 * 网易雷火统计广告 Android SDK 的操作类，主要用作接口调用入口
 */
public class AdTracker {

    /**
     * Report the creation of a role.
     *
     * @param server   required, user server
     * @param account  required, user account field
     * @param userId   required, user ID field
     * @param roleName required, role name
     */
    public static void createRole(String server, String account, String userId, String roleName) {
        // Nothing is recorded while tracker.d_3 is false. The call returns silently, with no error
        // and no queueing.
        b tracker = b.a();
        if (tracker.d_3) {
            HashMap<String, Object> map = new HashMap<>();
            b.a(map, "server", server);
            // Account, user ID and role name pass through c.a before they go into the map; server
            // goes in exactly as given.
            b.a(map, "account", c.a(account));
            b.a(map, "user_id", c.a(userId));
            b.a(map, "role_name", c.a(roleName));
            // The first argument is the event ID. Each entry point uses its own: Register "2",
            // Login "3", CreateRole "5", Update "6", Logout "7".
            tracker.a_3.a("5", "CreateRole", map);
        }
    }

    /**
     * Delete all cached ad material files.
     */
    public static void deleteCache() {
        i.a();
    }

    /**
     * Delete the cached ad material file with the specified placement ID.
     *
     * @param pointKey required, placement ID
     */
    public static void deleteCache(String pointKey) {
        i.d(pointKey);
    }

    /**
     * Release the database and all other resources held by the SDK.
     */
    public static void destroy() {
        // The database is closed only if database.a was set. The three tracker members and j.a()
        // are released either way.
        b tracker = b.a();
        d database = d.a();
        if (database.a != null) {
            a helper = database.a;
            helper.a_3.close();
            helper.a_3.releaseReference();
        }
        tracker.a_3.b();
        tracker.b_3.b();
        tracker.c_3.b();
        j.a().b();
    }

    /**
     * @return 上次记录的间隔时长，单位：秒；SDK 未初始化时为 0
     */
    public static int getLastInterval() {
        if (!b.a().d_3) {
            return 0;
        }
        // g.a() is divided by 1000 and truncated toward zero, so 65,432 becomes 65.
        return (int) (g.a() / 1000L);
    }

    /**
     * Initialize FK SDK.
     *
     * @param context required, the application context
     * @param appId   required, used as app ID of FK SDK
     * @param channel required, used as app channel of FK SDK
     */
    public static void init(Context context, String appId, String channel) {
        // An empty domain is forwarded and stored under key_domain like any other value.
        init("", context, appId, channel);
    }

    /**
     * Initialize FK SDK.
     *
     * @param context         required, the application context
     * @param appId           required, used as app ID of FK SDK
     * @param channel         required, used as app channel of FK SDK
     * @param initializeListener optional, the listener of SDK initialize state
     */
    public static void init(Context context, String appId, String channel, InitializeListener initializeListener) {
        init("", context, appId, channel, initializeListener);
    }

    /**
     * Initialize FK SDK.
     *
     * @param domain  required, the domain of the app
     * @param context required, the application context
     * @param appId   required, used as app ID of FK SDK
     * @param channel required, used as app channel of FK SDK
     */
    public static void init(String domain, Context context, String appId, String channel) {
        init(domain, context, appId, channel, null);
    }

    /**
     * Initialize FK SDK.
     *
     * @param domain          required, the domain of the app
     * @param context         required, the application context
     * @param appId           required, used as app ID of FK SDK
     * @param channel         required, used as app channel of FK SDK
     * @param initializeListener optional, the listener of SDK initialize state
     */
    public static void init(String domain, Context context, String appId, String channel, InitializeListener initializeListener) {
        b tracker = b.a();
        // Both checks run before the database is opened or any key is written, so a rejected call
        // stores nothing.
        if (context == null) {
            throw new IllegalArgumentException("context can not be null");
        }
        // An empty app ID is rejected the same as null. Channel and domain are stored unchecked,
        // null included.
        if (appId == null || appId.length() == 0) {
            throw new IllegalArgumentException("app id can not be null");
        }
        d database = d.a();
        // The database gets the application context. The original context goes only to the
        // completion object below.
        Context applicationContext = context.getApplicationContext();
        // open the tracker database with its tables
        database.a = new a(applicationContext, "ux_tracker.db",
                new com.netease.leihuo.tracker.c.b.b[]{new com.netease.leihuo.tracker.d.i(), new f(),
                new com.netease.leihuo.tracker.d.c(), new k()});
        // All three keys are written before the request below is built and started.
        g.a("key_app_id", appId);
        g.a("key_app_channel", channel);
        g.a("key_domain", domain);
        // The listener is not invoked in this method. It is handed on inside b$1 with the tracker
        // and the original context, and it may be null.
        new com.netease.leihuo.tracker.e.d(appId, new b$1(tracker, initializeListener, context)).a();
    }

    /**
     * 判断设备所属用户是否已填写真实信息
     *
     * @return true-已填写，false-未填写；SDK 未初始化时为 true
     */
    public static boolean isAdult() {
        // This falls back to true, not false, while d_3 is false. setAdult ignores calls in that
        // state.
        if (!b.a().d_3) {
            return true;
        }
        return g.b();
    }

    /**
     * 判断设备所属地区是否需要 GDPR 合规性
     *
     * @return true-需要，false-不需要；SDK 未初始化时为 false
     */
    public static boolean isGDPR() {
        // This falls back to false while d_3 is false. setGDPR ignores calls in that state.
        if (!b.a().d_3) {
            return false;
        }
        return g.c();
    }

    /**
     * Whether the placement ID corresponding to the ad has been cached or not.
     *
     * @param pointKey incoming placement ID.
     * @return Boolean
     */
    public static boolean isLoaded(String pointKey) {
        return i.c(pointKey);
    }

    /**
     * 登录记录。
     * 提请注意：如果游戏不进行该登录记录上报，默认输出的在线时间为-1
     *
     * @param server  required, user server field
     * @param account required, user account field
     * @param userId  required, user id field
     */
    public static void login(String server, String account, String userId) {
        b tracker = b.a();
        if (tracker.d_3) {
            // The login time is stored as a decimal string of epoch milliseconds. logout reads the
            // same key back to derive online_time.
            e.a("key_last_login", String.valueOf(System.currentTimeMillis()));
            HashMap<String, Object> map = new HashMap<>();
            b.a(map, "server", server);
            b.a(map, "account", c.a(account));
            b.a(map, "user_id", c.a(userId));
            tracker.a_3.a("3", "Login", map);
        }
    }

    /**
     * Logout a user.
     *
     * @param server  required, user server
     * @param account required, user account field
     * @param userId  required, user ID field
     * @param roleLv  required, role level
     */
    public static void logout(String server, String account, String userId, int roleLv) {
        b tracker = b.a();
        if (tracker.d_3) {
            Map<String, Object> map = new HashMap<>();
            b.a(map, "server", server);
            b.a(map, "account", c.a(account));
            b.a(map, "user_id", c.a(userId));
            b.a(map, "lv", Integer.valueOf(roleLv));
            // Example: a stored login of 1,000,000 and a current time of 1,090,000 give an
            // online_time of 90,000 ms. logout does not clear the key.
            long lastLogin = g.b(e.a("key_last_login"));
            long onlineTime = System.currentTimeMillis() - lastLogin;
            // -1 when no login was recorded or the elapsed time is not positive
            map.put("online_time", lastLogin != 0L && onlineTime > 0L ? (Object) Long.valueOf(onlineTime) : Integer.valueOf(-1));
            tracker.a_3.a("7", "Logout", map);
        }
    }

    /**
     * 发起支付
     *
     * @param server       required, user server
     * @param account      required, user account field
     * @param userId       required, user ID field
     * @param orderId      required, order id
     * @param amount       required, order total amount
     * @param currencyUnit required, 币种类型，参见 CurrencyUnit.valueOf(int)，取值为 0 到 4，其他值按人民币处理.
     *                     e.g.0，人民币；1，港币；2，台币；3，美元；4，欧元
     * @param payType      required, 订单的付款方式，参见 PayType.getType(), 取值为 1 到 2.
     *                     e.g.1，支付宝；2，微信
     */
    public static void pay(String server, String account, String userId, String orderId, int amount,
                           int currencyUnit, int payType) {
        // An index outside 0 to 4 becomes CNY, so 7 is sent as "CNY". payType is forwarded
        // unchecked, even if it is not 1 or 2.
        b.a().a(server, account, userId, orderId, amount, CurrencyUnit.valueOf(currencyUnit).name(),
                payType);
    }

    /**
     * 发起支付
     *
     * @param server       required, user server
     * @param account      required, user account field
     * @param userId       required, user ID field
     * @param orderId      required, order id
     * @param amount       required, order total amount
     * @param currencyUnit required, 币种类型
     * @param payType      required, 订单的付款方式
     */
    public static void pay(String server, String account, String userId, String orderId, int amount,
                           CurrencyUnit currencyUnit, PayType payType) {
        b tracker = b.a();
        // Both enums are required here. Only their name() and getType() values reach the tracker,
        // the same forms the int overload produces.
        if (currencyUnit == null) {
            throw new IllegalArgumentException("currency unit can not be null");
        }
        if (payType == null) {
            throw new IllegalArgumentException("pay type ca not be null");
        }
        tracker.a(server, account, userId, orderId, amount, currencyUnit.name(), payType.getType());
    }

    /**
     * Preload the ad.
     *
     * @param context         required, the application context
     * @param pointKey        required, placement ID
     * @param cacheDownload   required, whether to download the ad material file
     * @param preloadCallback required, the callback of preload
     */
    public static void preload(Context context, String pointKey, boolean cacheDownload,
                               PreloadCallback preloadCallback) {
        i.a(context, pointKey, cacheDownload, preloadCallback);
    }

    /**
     * 注册记录
     *
     * @param server  required, user server field
     * @param account required, user account field
     * @param userId  required, user id field
     */
    public static void register(String server, String account, String userId) {
        b tracker = b.a();
        if (tracker.d_3) {
            HashMap<String, Object> map = new HashMap<>();
            b.a(map, "server", server);
            b.a(map, "account", c.a(account));
            b.a(map, "user_id", c.a(userId));
            // Same fields and processing as login, under event ID "2".
            tracker.a_3.a("2", "Register", map);
        }
    }

    /**
     * 设置当前设备所属用户是否已填写真实信息
     *
     * @param adult 是否填写真实信息
     */
    public static void setAdult(boolean adult) {
        if (b.a().d_3) {
            // The flag is stored as the string "true" or "false".
            e.a("key_adult", Boolean.toString(adult));
        }
    }

    /**
     * 设置当前设备所属地区是否需要 GDPR 合规性
     *
     * @param gdpr 是否需要 GDPR 合规性
     */
    public static void setGDPR(boolean gdpr) {
        if (b.a().d_3) {
            e.a("key_gdpr", Boolean.toString(gdpr));
        }
    }

    /**
     * To set upload interval
     *
     * @param interval optional, upload interval in seconds, values below 5 are raised to 5
     */
    public static void setUploadInterval(int interval) {
        if (b.a().d_3) {
            // Seconds are stored as milliseconds in string form: 30 becomes "30000", and 3 becomes
            // "5000". The int product fits only up to 2,147,483 seconds.
            if (interval < 5L) {
                e.a("upload_interval", "5000");
                return;
            }
            e.a("upload_interval", String.valueOf(interval * 1000));
        }
    }

    /**
     * Show full screen ad view，it will only show cached ad data.
     *
     * @param activity         required, the current activity
     * @param pointKey         required, placement ID
     * @param trackerCallback required, the callback of ad
     */
    public static void showFullAdView(Activity activity, String pointKey, TrackerCallback trackerCallback) {
        // Defaults to showing cached data only.
        showFullAdView(activity, pointKey, true, trackerCallback);
    }

    /**
     * Show full screen ad view.
     *
     * @param activity           required, the current activity
     * @param pointKey           required, placement ID
     * @param onlyLoadCachedData required, whether to show cached ad data only
     * @param trackerCallback   required, the callback of ad
     */
    public static void showFullAdView(Activity activity, String pointKey, boolean onlyLoadCachedData,
                                      TrackerCallback trackerCallback) {
        b tracker = b.a();
        // A cached ad is shown whenever one exists, whatever onlyLoadCachedData says.
        Ad ad = i.b(pointKey);
        if (ad != null) {
            b.a(activity, pointKey, ad, trackerCallback);
            return;
        }
        if (onlyLoadCachedData) {
            // trackerCallback must be non-null. This failure is reported synchronously on the
            // calling thread.
            trackerCallback.loadFailed("no cached ad data");
            return;
        }
        // no cached ad, request one from the server
        DeviceInfo info = com.netease.leihuo.tracker.f.f.a(activity.getApplicationContext());
        // The outcome is delivered through b$2, which holds the tracker, placement ID, activity
        // and callback.
        new com.netease.leihuo.tracker.e.a(pointKey, info, new b$2(tracker, pointKey, activity, trackerCallback)).a();
    }

    /**
     * 更新事件
     */
    public static void update() {
        b tracker = b.a();
        if (tracker.d_3) {
            // The Update event carries no data map.
            tracker.a_3.a("6", "Update", null);
        }
    }

    /**
     * 立即触发上传
     */
    public static void upload() {
        b tracker = b.a();
        if (tracker.d_3) {
            // reset the upload timer so the next check uploads at once
            tracker.b_3.a = 0L;
        }
    }


}
