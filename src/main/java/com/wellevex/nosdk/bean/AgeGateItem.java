/*
 * Turns server JSON into mutable age-gate records and serializes them back with the same keys, so
 * a record can be stored as a string and parsed again. Parsing goes from format(String) to
 * format(JSONObject); formatList applies the object form to each array element. The fallback
 * rating depends on isAdult, so the type must already be parsed when the rating is read.
 */
package com.wellevex.nosdk.bean;

import com.wellevex.nosdk.constants.AgeGateTypes;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AgeGateItem {

    private String age;
    private int type;//用户类型  -1未设置
    private int id;
    private String ageRating = "MA";// 默认为成人的评级
    private int  bindCheckSwitch = 0;//绑定检查开关
    /**
     * Neither format nor toJson touches this flag, so only the setter changes it and a JSON round
     * trip resets it to false.
     */
    private boolean isStoreAgeSignal = false;

    public AgeGateItem() {
        this.type = -1;
    }

    public AgeGateItem(String age, int type) {
        this.age = age;
        this.type = type;
    }

    /**
     * A malformed string leaves jsonObject null after the stack trace is printed, so the overload
     * below returns null instead of throwing.
     */
    public static AgeGateItem format(String json) {
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject(json);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return format(jsonObject);
    }

    public static AgeGateItem format(JSONObject jsonObject) {
        if (jsonObject == null){
            return null;
        }
        AgeGateItem ageGateItem = new AgeGateItem();
        ageGateItem.id = jsonObject.optInt("id");
        ageGateItem.age = jsonObject.optString("age");
        // optInt gives 0 when "type" is absent, so a parsed item keeps the constructor's -1 only
        // if the JSON itself carries -1.
        ageGateItem.type = jsonObject.optInt("type");
        // The type must be assigned on the line above first: with no "rating" key, an adult,
        // unknown or prepare-adult type gets "MA" and any other type gets "G".
        ageGateItem.ageRating = jsonObject.optString("rating", ageGateItem.isAdult() ? "MA" : "G");
        ageGateItem.bindCheckSwitch = jsonObject.optInt("bindCheckSwitch", 0);
        return ageGateItem;
    }

    /**
     * Returns an empty list, not null, for null or empty input; elements that are not JSON objects
     * make optJSONObject return null, so they are skipped.
     */
    public static List<AgeGateItem> formatList(JSONArray jsonArray) {

        if (jsonArray == null || jsonArray.length() == 0){
            return new ArrayList<>(0);
        }

        List<AgeGateItem> ageGateItems = new ArrayList<>();
        for (int i = 0; i < jsonArray.length(); i++) {
            AgeGateItem item = format(jsonArray.optJSONObject(i));
            if (null != item){
                ageGateItems.add(item);
            }
        }
        return ageGateItems;
    }

    public String getAge() {
        return age;
    }

    public void setAge(String age) {
        this.age = age;
    }

    public String getAgeRating() {
        return ageRating;
    }

    public void setAgeRating(String ageRating) {
        this.ageRating = ageRating;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getBindCheckSwitch(){ return bindCheckSwitch;}

    public void setBindCheckSwitch(int i){ bindCheckSwitch = i;}

    public boolean isStoreAgeSignal() {
        return isStoreAgeSignal;
    }

    public void setStoreAgeSignal(boolean storeAgeSignal) {
        isStoreAgeSignal = storeAgeSignal;
    }

    /**
     * Writes the keys format reads, so format(toJson()) restores id, age, type, rating and the
     * switch; if put fails, the partly filled object is still returned.
     */
    public String toJson(){
        JSONObject object = new JSONObject();
        try {
            object.put("id",id);
            object.put("age",age);
            object.put("type",type);
            object.put("rating",ageRating);
            object.put("bindCheckSwitch",bindCheckSwitch);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return object.toString();
    }

    /**
     * Three AgeGateTypes values count as adult, and this choice also selects the default rating in
     * format.
     */
    public boolean isAdult(){
        return type == AgeGateTypes.TYPE_ADULT || type == AgeGateTypes.TYPE_UNKNOWN || type == AgeGateTypes.TYPE_PREPARE_ADULT;
    }

    @Override
    public String toString() {
        return toJson();
    }
}
