/*
 * Turns a JSON array of game entries into GamesListItem objects. fromJsonArray walks the array and
 * hands each object element to fromJson, which reads the fields by key into a fresh instance.
 * Afterwards only the four getters expose the data; subType and desc are visible only through
 * toString.
 */
package com.wellevex.nosdk.bean;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class GamesListItem {
    private String subType;
    private String title;
    private String imageUrl;
    private String gamePackageName;
    private String desc;
    private int reGameID;

    public String getGamePackageName() {
        return gamePackageName;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public int getReGameID() {
        return reGameID;
    }

    public String getTitle() {
        return title;
    }

    @Override
    public String toString() {
        return "GamesListItemBean{" +
                "subType='" + subType + '\'' +
                ", title='" + title + '\'' +
                ", imageUrl='" + imageUrl + '\'' +
                ", gamePackageName='" + gamePackageName + '\'' +
                ", desc='" + desc + '\'' +
                ", reGameID=" + reGameID +
                '}';
    }

    /**
     * Missing keys become empty strings through optString and 0 through optInt. The image value is
     * URL-decoded, so "a%20b.png" becomes "a b.png"; if decoding throws
     * UnsupportedEncodingException, imageUrl stays null. gamePackageName is filled from the
     * "gameUrl" key.
     */
    public static GamesListItem fromJson(JSONObject json) {
        GamesListItem result = new GamesListItem();
        result.subType = json.optString("subType");
        result.title = json.optString("title");
        try {
            result.imageUrl = URLDecoder.decode(json.optString("image"), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        result.gamePackageName = json.optString("gameUrl");
        result.desc = json.optString("desc");
        result.reGameID = json.optInt("reGameID");
        return result;
    }

    /**
     * Returns null, not an empty list, for a null or empty array. Elements that are not JSON
     * objects are skipped, so the result can be shorter than the array.
     */
    public static List fromJsonArray(JSONArray array) {
        if (array == null || array.length() == 0) {
            return null;
        }
        List<GamesListItem> result = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            JSONObject json = array.optJSONObject(i);
            if (json != null) {
                result.add(fromJson(json));
            }
        }
        return result;
    }
}
