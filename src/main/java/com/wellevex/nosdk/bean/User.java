/*
 * Holds the logged-in account as it is handed to SdkLoginCallback and SdkPersonalCenterCallback.
 * The core identity fields (accountId, globalId, userName, token) start null. Every channel
 * profile field and privacyInfo start as an empty string, so callers can read them without null
 * checks until a setter stores null. The age type is not stored here; it is read from AppDataStore
 * on each call.
 */
package com.wellevex.nosdk.bean;

import com.wellevex.nosdk.data.AppDataStore;

/**
 * sdk会员接口实体类
 */

public class User {

    /**
     * Possible values of loginChannel. The numbering has gaps, so compare a channel against these
     * constants rather than testing a numeric range.
     */
    public static final int LOGIN_GUEST = 0;
    public static final int LOGIN_FACE_BOOK = 1;
    public static final int LOGIN_OBREZO = 2;
    public static final int LOGIN_GOOGLE_PLAY = 5;
    public static final int LOGIN_SNAP_CHAT = 9;

    private String accountId; //会员字符串ID
    private String globalId;
    private String userName;
    private String token;
    /**
     * Holds one of the LOGIN_ constants. It stays 0, which equals LOGIN_GUEST, until
     * setLoginChannel is called.
     */
    private int loginChannel;
    private String channelUserName = "";
    private String channelUserIconUrl = "";
    private String channelUserFirstName = "";
    private String channelUserLastName = "";
    private String channelUserId = "";
    private String channelUserAccount = "";
    private String privacyInfo = "";

    public String getAccountId() {
        return accountId;
    }

    public String getChannelUserAccount() {
        return channelUserAccount;
    }

    public String getChannelUserFirstName() {
        return channelUserFirstName;
    }

    public String getChannelUserIconUrl() {
        return channelUserIconUrl;
    }

    public String getChannelUserId() {
        return channelUserId;
    }

    public String getChannelUserLastName() {
        return channelUserLastName;
    }

    public String getChannelUserName() {
        return channelUserName;
    }

    public String getGlobalId() {
        return globalId;
    }

    public int getLoginChannel() {
        return loginChannel;
    }

    public String getPrivacyInfo() {
        return privacyInfo;
    }

    public String getToken() {
        return token;
    }

    /**
     * Reads the currently selected age-gate item from the AppDataStore singleton instead of a
     * field. The result can therefore change between calls and is the same for every User
     * instance. Returns -1 when nothing is selected.
     */
    public int getUserAgeType() {
        AgeGateItem privacyItem = AppDataStore.getInstance().getAgeGateSelectedInfo();
        return privacyItem != null ? privacyItem.getType() : -1;
    }

    public String getUserName() {
        return userName;
    }

    public void setAccountId(String accountId) {
        this.accountId = accountId;
    }

    public void setChannelUserAccount(String channelUserAccount) {
        this.channelUserAccount = channelUserAccount;
    }

    public void setChannelUserFirstName(String channelUserFirstName) {
        this.channelUserFirstName = channelUserFirstName;
    }

    public void setChannelUserIconUrl(String channelUserIconUrl) {
        this.channelUserIconUrl = channelUserIconUrl;
    }

    public void setChannelUserId(String channelUserId) {
        this.channelUserId = channelUserId;
    }

    public void setChannelUserLastName(String channelUserLastName) {
        this.channelUserLastName = channelUserLastName;
    }

    public void setChannelUserName(String channelUserName) {
        this.channelUserName = channelUserName;
    }

    public void setGlobalId(String globalId) {
        this.globalId = globalId;
    }

    public void setLoginChannel(int loginChannel) {
        this.loginChannel = loginChannel;
    }

    public void setPrivacyInfo(String privacyInfo) {
        this.privacyInfo = privacyInfo;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    /**
     * Lists every field, token included, in declaration order.
     */
    @Override
    public String toString() {
        return "User{" +
                "accountId='" + accountId + '\'' +
                ", globalId='" + globalId + '\'' +
                ", userName='" + userName + '\'' +
                ", token='" + token + '\'' +
                ", loginChannel=" + loginChannel +
                ", channelUserName='" + channelUserName + '\'' +
                ", channelUserIconUrl='" + channelUserIconUrl + '\'' +
                ", channelUserFirstName='" + channelUserFirstName + '\'' +
                ", channelUserLastName='" + channelUserLastName + '\'' +
                ", channelUserId='" + channelUserId + '\'' +
                ", channelUserAccount='" + channelUserAccount + '\'' +
                ", privacyInfo='" + privacyInfo + '\'' +
                '}';
    }
}
