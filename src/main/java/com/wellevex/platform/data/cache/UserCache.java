/*
 * Singleton that keeps the user's account name and age info in shared preferences through SpUtils;
 * init must run with a Context before any getter or setter, since each one uses the stored
 * context.
 */
package com.wellevex.platform.data.cache;

import android.content.Context;
import android.text.TextUtils;

import com.wellevex.common.utils.SpUtils;
import com.wellevex.platform.bean.AgeInfo;

public class UserCache {

    private static UserCache instance;
    private Context context;

    private UserCache() {
    }

    public static UserCache getInstance() {
        if (instance == null) {
            synchronized (UserCache.class) {
                if (instance == null) instance = new UserCache();
            }
        }
        return instance;
    }

    public void init(Context context) {
        // Keeps only the application context so the singleton does not hold on to an activity.
        this.context = context.getApplicationContext();
    }

    /**
     * 获取用户首次年龄填写信息
     */
    public AgeInfo getAgeInfo() {
        String dataStr = SpUtils.getString(context, "wellevex_age_info");
        // An empty or missing stored string means no age info, which is returned as null.
        if (!TextUtils.isEmpty(dataStr)) {
            return AgeInfo.format(dataStr);
        }
        return null;
    }

    public void setUserAccount(String account) {
        SpUtils.putString(context, "wellevex_user_account", account);
    }

    public String getUserAccount() {
        return SpUtils.getString(context, "wellevex_user_account");
    }

    /**
     * 设置年龄信息
     */
    public void setAgeInfo(AgeInfo info) {
        // Clearing writes an empty string, which getAgeInfo reads back as null.
        if (info == null) {
            SpUtils.putString(context, "wellevex_age_info", "");
            return;
        }
        SpUtils.putString(context, "wellevex_age_info", info.toJson());
    }
}
