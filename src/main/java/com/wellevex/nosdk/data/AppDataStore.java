/*
 * Process-wide store for SDK state, reached through getInstance. Most values are written to and
 * read from SpUtils under fixed string keys, using the context set by setContext. The current user
 * and the AIHelp push message live only in an in-memory map. The age-gate choice is kept both in
 * memory and as JSON in storage, and its getter reloads memory from storage when needed.
 * clearCache empties only the memory map.
 */
package com.wellevex.nosdk.data;

import android.content.Context;
import android.text.TextUtils;

import com.wellevex.common.utils.SpUtils;
import com.wellevex.nosdk.bean.AIHelpMessage;
import com.wellevex.nosdk.bean.AgeGateItem;
import com.wellevex.nosdk.bean.GameLanguage;
import com.wellevex.nosdk.bean.LabelCountPair;
import com.wellevex.nosdk.bean.User;

import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Set;

public class AppDataStore {

    /**
     * Holds current_user, ai_help_push_data_cache and age_gate_selected_info; its contents are
     * lost on clearCache or when the process ends.
     */
    private final HashMap memoryCache = new HashMap<>();

    private static AppDataStore instance;

    private Context context;

    private AppDataStore() {
    }

    /**
     * Created lazily on first call, with the class lock taken only while instance is still null.
     */
    public static AppDataStore getInstance() {
        if (instance == null) {
            synchronized (AppDataStore.class) {
                if (instance == null) {
                    instance = new AppDataStore();
                }
            }
        }
        return instance;
    }

    /**
     * Keeps the application context rather than the one passed in, so a passed Activity is not
     * held. Every persistent accessor below hands this field to SpUtils, so calling one before
     * setContext passes null.
     */
    public void setContext(Context context) {
        this.context = context.getApplicationContext();
    }

    public void setToken(String token) {
        SpUtils.putString(context, "token", token);
    }

    public void setAdId(String adId) {
        SpUtils.putString(context, "ad_id", adId);
    }

    public String getAdId() {
        return SpUtils.getString(context, "ad_id");
    }

    public void setGuestId(String guestId) {
        SpUtils.putString(context, "guest_id", guestId);
    }

    public String getGuestId() {
        return SpUtils.getString(context, "guest_id");
    }

    public void setCity(String city) {
        SpUtils.putString(context, "city", city);
    }

    public String getCity() {
        return SpUtils.getString(context, "city");
    }

    public void setCountry(String country) {
        SpUtils.putString(context, "country", country);
    }

    public String getCountry() {
        return SpUtils.getString(context, "country");
    }

    public void setLastLoginGuestId(String lastLoginGuestId) {
        SpUtils.putString(context, "last_login_guest_id", lastLoginGuestId);
    }

    public String getLastLoginGuestId() {
        return SpUtils.getString(context, "last_login_guest_id");
    }

    public void setLastLoginSuccessUserId(String lastLoginSuccessUserId) {
        SpUtils.putString(context, "last_login_success_user_id", lastLoginSuccessUserId);
    }

    public String getLastLoginSuccessUserId() {
        return SpUtils.getString(context, "last_login_success_user_id");
    }

    public void setFacebookRequestIds(Set facebookRequestIds) {
        SpUtils.putStringSet(context, "facebook_request_ids", facebookRequestIds);
    }

    public Set getFacebookRequestIds() {
        return SpUtils.getStringSet(context, "facebook_request_ids");
    }

    public void setFirebaseAppInstanceId(String firebaseAppInstanceId) {
        SpUtils.putString(context, "firebase_app_instance_id", firebaseAppInstanceId);
    }

    public String getFirebaseAppInstanceId() {
        return SpUtils.getString(context, "firebase_app_instance_id");
    }

    public void setLaunchFlag(String flag) {
        SpUtils.putString(context, "launch_flag", flag);
    }

    public String getLaunchFlag() {
        return SpUtils.getString(context, "launch_flag");
    }

    public void setState(String state) {
        SpUtils.putString(context, "state", state);
    }

    public String getState() {
        return SpUtils.getString(context, "state");
    }

    public void setOmniAfUid(String afUid) {
        SpUtils.putString(context, "omni_af_uid", afUid);
    }

    public String getOmniAfUid() {
        return SpUtils.getString(context, "omni_af_uid");
    }

    public GameLanguage getLanguage() {
        // The language is stored as its index: setLanguage writes language.getIndex(), and
        // GameLanguage.getLanguage turns the saved int back into a value.
        return GameLanguage.getLanguage(SpUtils.getInt(context, "language"));
    }

    public void setLanguage(GameLanguage language) {
        SpUtils.putInt(context, "language", language.getIndex());
    }

    public void setLastLoginChannelId(int channelId) {
        SpUtils.putInt(context, "last_login_channel_id", channelId);
    }

    public int getLastLoginChannelId() {
        // Returns -1 when no channel id has been saved.
        return SpUtils.getInt(context, "last_login_channel_id", -1);
    }

    public void setLastLoginChannelUserAccount(String account) {
        SpUtils.putString(context, "last_login_channel_user_account", account);
    }

    public String getLastLoginChannelUserAccount() {
        return SpUtils.getString(context, "last_login_channel_user_account");
    }

    public void setLastLoginChannelUserFirstName(String firstName) {
        SpUtils.putString(context, "last_login_channel_user_first_name", firstName);
    }

    public String getLastLoginChannelUserFirstName() {
        return SpUtils.getString(context, "last_login_channel_user_first_name");
    }

    /**
     * The key is spelled as shown; renaming it would stop reads of values already saved under it.
     */
    public void setLastLoginChannelUserIconUrl(String iconUrl) {
        SpUtils.putString(context, "last_login_chanel_user_icon_url", iconUrl);
    }

    public String getLastLoginChannelUserIconUrl() {
        return SpUtils.getString(context, "last_login_chanel_user_icon_url");
    }

    public void setLastLoginChannelUserId(String userId) {
        SpUtils.putString(context, "last_login_channel_user_id", userId);
    }

    public String getLastLoginChannelUserId() {
        return SpUtils.getString(context, "last_login_channel_user_id");
    }

    public void setLastLoginChannelUserLastName(String lastName) {
        SpUtils.putString(context, "last_login_channel_user_last_name", lastName);
    }

    public String getLastLoginChannelUserLastName() {
        return SpUtils.getString(context, "last_login_channel_user_last_name");
    }

    public void setLastLoginChannelUserName(String userName) {
        SpUtils.putString(context, "last_login_channel_user_name", userName);
    }

    public String getLastLoginChannelUserName() {
        return SpUtils.getString(context, "last_login_channel_user_name");
    }

    public void setFirstInstallParam(String firstInstallParam) {
        SpUtils.putString(context, "first_install_param", firstInstallParam);
    }

    public String getFirstInstallParam() {
        return SpUtils.getString(context, "first_install_param");
    }

    public void setTempLinkType(String tempLinkType) {
        SpUtils.putString(context, "temp_link_type", tempLinkType);
    }

    public String getTempLinkType() {
        return SpUtils.getString(context, "temp_link_type");
    }

    public void setTempLinkOpenType(String tempLinkOpenType) {
        SpUtils.putString(context, "temp_link_open_type", tempLinkOpenType);
    }

    public String getTempLinkOpenType() {
        return SpUtils.getString(context, "temp_link_open_type");
    }

    public void setDeepLinkIdTemp(String deepLinkIdTemp) {
        SpUtils.putString(context, "deep_link_id_temp", deepLinkIdTemp);
    }

    public String getDeepLinkIdTemp() {
        return SpUtils.getString(context, "deep_link_id_temp");
    }

    public void setDeepLinkDataTemp(String deepLinkDataTemp) {
        SpUtils.putString(context, "deep_link_data_temp", deepLinkDataTemp);
    }

    public String getDeepLinkDataTemp() {
        return SpUtils.getString(context, "deep_link_data_temp");
    }

    public void setCurrentLinkId(String linkId) {
        SpUtils.putString(context, "current_link_id", linkId);
    }

    public String getCurrentLinkId() {
        return SpUtils.getString(context, "current_link_id");
    }

    public String getToken() {
        return SpUtils.getString(context, "token");
    }

    /**
     * Memory only: returns null after clearCache or a restart until setCurrentUser runs again.
     */
    public User getCurrentUser() {
        return (User) memoryCache.get("current_user");
    }

    public void setCurrentUser(User user) {
        memoryCache.put("current_user", user);
    }

    public void setOmniLogoutStatus(boolean isLogout) {
        SpUtils.putBoolean(context, "omni_logout_status", isLogout);
    }

    public boolean isOmniLogout() {
        return SpUtils.getBoolean(context, "omni_logout_status");
    }

    /**
     * Stored as an int, so the timestamp has to fit in 32 bits.
     */
    public void setActiveTime(int timestamp) {
        SpUtils.putInt(context, "active_time", timestamp);
    }

    public int getActiveTime() {
        return SpUtils.getInt(context, "active_time");
    }

    /**
     * The pair is split across three keys: count into app_online_time, label into
     * app_online_account_id and index into app_online_login_channel.
     */
    public void setAppOnlineSession(LabelCountPair onlinePair) {
        SpUtils.putInt(context, "app_online_time", onlinePair.getCount());
        SpUtils.putString(context, "app_online_account_id", onlinePair.getLabel());
        SpUtils.putInt(context, "app_online_login_channel", onlinePair.getIndex());
    }

    /**
     * The channel reset value of -1 matches the default getAppOnlineSession reads back when that
     * key is missing.
     */
    public void clearOnlineSession() {
        SpUtils.putInt(context, "app_online_time", 0);
        SpUtils.putString(context, "app_online_account_id", "");
        SpUtils.putInt(context, "app_online_login_channel", -1);
    }

    /**
     * Rebuilds the pair from the three keys; for example, after clearOnlineSession it yields label
     * "", count 0 and index -1.
     */
    public LabelCountPair getAppOnlineSession() {
        return new LabelCountPair(SpUtils.getString(context, "app_online_account_id"),
                SpUtils.getInt(context, "app_online_time"),
                SpUtils.getInt(context, "app_online_login_channel", -1));
    }

    public void setAiHelpPushDataCache(AIHelpMessage aiHelpMessage) {
        memoryCache.put("ai_help_push_data_cache", aiHelpMessage);
    }

    public AIHelpMessage getAiHelpPushDataCache() {
        // Returns null when nothing was cached, including after clearCache.
        if (memoryCache.containsKey("ai_help_push_data_cache")) {
            return (AIHelpMessage) memoryCache.get("ai_help_push_data_cache");
        }
        return null;
    }

    public void setSdkGlobalId(String globalId) {
        SpUtils.putString(context, "sdk_global_id", globalId);
    }

    /**
     * Sets a one-way flag; no method in this class turns it back to false.
     */
    public void markUserAgeInfoChecked() {
        SpUtils.putBoolean(context, "had_check_user_age_info", true);
    }

    public boolean hasCheckedUserAgeInfo() {
        return SpUtils.getBoolean(context, "had_check_user_age_info");
    }

    public void setAgeGateSelectedInfo(AgeGateItem info) {
        // Clearing writes an empty string, which getAgeGateSelectedInfo treats as no selection,
        // and puts null in memory.
        if (info == null) {
            SpUtils.putString(context, "age_gate_selected_info", "");
            memoryCache.put("age_gate_selected_info", null);
        } else {
            // Memory is updated before the JSON is written, so reads in this process see the new
            // item at once.
            memoryCache.put("age_gate_selected_info", info);
            SpUtils.putString(context, "age_gate_selected_info", info.toJson());
        }
    }

    public AgeGateItem getAgeGateSelectedInfo() {
        // Memory is checked first. A null entry, whether never set, cleared, or dropped by
        // clearCache, falls through to the stored JSON.
        AgeGateItem item = (AgeGateItem) memoryCache.get("age_gate_selected_info");
        if (item != null) {
            return item;
        }
        String json = SpUtils.getString(context, "age_gate_selected_info");
        if (!TextUtils.isEmpty(json)) {
            // Parsed JSON is cached. After a restart, for example, the first call parses once and
            // later calls return the same object from memory.
            item = AgeGateItem.format(json);
            memoryCache.put("age_gate_selected_info", item);
            return item;
        }
        return null;
    }

    public boolean hasUploadedAgeInfo(String userId) {
        // False when the set has never been saved or does not contain this userId.
        Set<String> set = SpUtils.getStringSet(context, "had_upload_age_info_account_set");
        return set != null && set.contains(userId);
    }

    public void addHadUploadAgeInfoAccount(String userId) {
        // Empty ids are skipped, so this method never adds an empty entry.
        if (TextUtils.isEmpty(userId)) {
            return;
        }
        Set<String> strings = SpUtils.getStringSet(context, "had_upload_age_info_account_set");
        if (strings == null) {
            // A new LinkedHashSet is used when nothing is stored yet. Adding an id already present
            // leaves the set unchanged before it is written back.
            strings = new LinkedHashSet<>();
        }
        strings.add(userId);
        SpUtils.putStringSet(context, "had_upload_age_info_account_set", strings);
    }

    public void clearCache() {
        // Clears only the memory map; stored values stay. The age-gate choice is reloaded from its
        // JSON on the next read, while the current user and AIHelp message are gone.
        memoryCache.clear();
    }

    /**
     * Stores the given string as is under init_config.
     */
    public void setInitConfig(String wellevexGameInfo) {
        SpUtils.putString(context, "init_config", wellevexGameInfo);
    }

    public String getInitConfig() {
        return SpUtils.getString(context, "init_config");
    }

    /**
     * Read-only here: this class has no setter for the udid key.
     */
    public String getUdid() {
        return SpUtils.getString(context, "udid");
    }
}
