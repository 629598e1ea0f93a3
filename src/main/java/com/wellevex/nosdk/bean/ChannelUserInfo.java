/*
 * Maps a channel account's JSON (keys SdkUid, UName, ChannelID, Platform) onto a plain holder of
 * id, name, channel number and platform.
 */
package com.wellevex.nosdk.bean;

import org.json.JSONObject;

public class ChannelUserInfo {

    private String userName;
    private String userId;
    private int channelId;
    private String platform;

    /**
     * Null input gives an empty instance with null strings and channel id 0 rather than null; a
     * missing key becomes "" or 0 through optString and optInt.
     */
    public static ChannelUserInfo format(JSONObject jsonObject){

        if ( jsonObject == null){
            return new ChannelUserInfo();
        }

        ChannelUserInfo user = new ChannelUserInfo();
        user.setUserId(jsonObject.optString("SdkUid"));
        user.setUserName(jsonObject.optString("UName"));
        user.setChannelId(jsonObject.optInt("ChannelID"));
        user.setPlatform(jsonObject.optString("Platform"));
        return user;
    }

    public int getChannelId() {
        return channelId;
    }

    public String getPlatform() {
        return platform;
    }

    public String getUserId() {
        return userId;
    }

    public String getUserName() {
        return userName;
    }

    public void setChannelId(int channelId) {
        this.channelId = channelId;
    }

    public void setPlatform(String platform) {
        this.platform = platform;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    @Override
    public String toString() {
        return "ChannelUserInfo{" +
                "userName='" + userName + '\'' +
                ", userId='" + userId + '\'' +
                ", channelId=" + channelId +
                ", platform='" + platform + '\'' +
                '}';
    }
}
