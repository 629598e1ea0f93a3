/*
 * Lists the login and payment channels, each with a numeric id and a display label. It also turns
 * ids, or JSON lists of channel objects, into these constants. getChannel maps an id to its
 * constant through an explicit switch and returns null for unknown ids. getChannelText and both
 * format methods build on it. The JSON path reads each object's channelID field and drops entries
 * that are not objects, lack the field or carry an unknown id.
 */
package com.wellevex.nosdk.channel;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public enum ChannelType {
    LOGIN_GUEST(0, "游客"),
    LOGIN_FACE_BOOK(1, "Facebook"),
    LOGIN_WELLEVEX_163(2, "Wellevex 163"),
    LOGIN_GOOGLE_PLAY(5, "Google Play"),
    LOGIN_SNAP_CHAT(9, "SnapChat"),

    PAY_GOOGLE_BILLING(8, "Google Pay Billing"),
    PAY_SAMSUNG_IAP(10, "Samsung Pay"),
    PAY_AMAZON_IAP(16, "Amazon Pay"),
    WEB_IAP(11, "Web Pay");

    /**
     * Numeric id matched by getChannel and read from the channelID JSON field. The ids are not
     * contiguous, so ordinal() cannot stand in for it.
     */
    private int channelId;
    private String text;

    ChannelType(int channelId, String text) {
        this.channelId = channelId;
        this.text = text;
    }

    /**
     * 将jsonArray格式化成List类型
     */
    public static List<ChannelType> format(JSONArray array) {
        // A null array yields null, while an array with no recognizable entries yields an empty
        // list, so callers must tell these two apart.
        if (array == null) {
            return null;
        }

        List<ChannelType> list = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            // optJSONObject gives null for non-object elements, and the private overload then
            // returns null, so they are skipped; for example [{'channelID':8},{'channelID':3},'x']
            // gives [PAY_GOOGLE_BILLING].
            ChannelType payChannel = format(array.optJSONObject(i));
            if (payChannel != null) {
                list.add(payChannel);
            }
        }

        return list;
    }

    /**
     * 根据渠道id获取渠道
     */
    public static ChannelType getChannel(int id) {
        ChannelType channel = null;
        // Each case must match the id given in the constant's declaration; a constant added
        // without a case here is ignored by getChannel and by the JSON parsing.
        switch (id) {
            case 0:
                channel = LOGIN_GUEST;
                break;
            case 1:
                channel = LOGIN_FACE_BOOK;
                break;
            case 2:
                channel = LOGIN_WELLEVEX_163;
                break;
            case 5:
                channel = LOGIN_GOOGLE_PLAY;
                break;
            case 9:
                channel = LOGIN_SNAP_CHAT;
                break;
            case 8:
                channel = PAY_GOOGLE_BILLING;
                break;
            case 10:
                channel = PAY_SAMSUNG_IAP;
                break;
            case 16:
                channel = PAY_AMAZON_IAP;
                break;
            case 11:
                channel = WEB_IAP;
                break;
            default:
                channel = null;
                break;
        }

        return channel;
    }

    public static String getChannelText(int id) {
        // Fallback label for ids with no constant, so this method never returns null.
        String text = "未知渠道";
        ChannelType channel = getChannel(id);
        if (channel != null) {
            text = channel.text;
        }
        return text;
    }

    public int getChannelId() {
        return channelId;
    }

    public String getText() {
        return text;
    }

    private static ChannelType format(JSONObject object) {
        // The has check matters because optInt alone would return 0 for a missing key and wrongly
        // map the entry to LOGIN_GUEST.
        if (object == null || !object.has("channelID")) {
            return null;
        }

        return getChannel(object.optInt("channelID"));
    }
}
