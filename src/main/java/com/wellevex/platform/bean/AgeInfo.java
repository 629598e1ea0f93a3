/*
 * Holds one age option with an id, a display string and a type code, and converts it to and from
 * JSON. The boolean constructor and setAdult map adult to TYPE_ADULT and anything else to
 * TYPE_UNDER_AGE, so TYPE_UNKNOWN comes only from the field default or from parsed JSON.
 * format(String) parses text and hands off to format(JSONObject), and formatList runs each array
 * element through that same method.
 */
package com.wellevex.platform.bean;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AgeInfo {

    public static final int TYPE_UNKNOWN = 0;

    public static final int TYPE_UNDER_AGE = 1;

    public static final int TYPE_ADULT = 2;

    private int id;

    private String age;

    private int type = TYPE_UNKNOWN;

    AgeInfo() {
    }

    public AgeInfo(boolean adult, String age) {
        this.age = age;
        this.type = adult ? TYPE_ADULT : TYPE_UNDER_AGE;
    }

    public String getAge() {
        return age;
    }

    public int getId() {
        return id;
    }

    public int getType() {
        return type;
    }

    public boolean isAdult() {
        return TYPE_ADULT == type;
    }

    public void setAdult(boolean adult) {
        type = adult ? TYPE_ADULT : TYPE_UNDER_AGE;
    }

    public void setAge(String age) {
        this.age = age;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String toJson() {
        JSONObject jo = new JSONObject();
        try {
            jo.put("id", id);
            jo.put("age", age);
            jo.put("type", type);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jo.toString();
    }

    public static AgeInfo format(String json) {
        try {
            JSONObject jsonObject = new JSONObject(json);
            return format(jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Reached only when parsing fails; passing a null object makes format return null instead
        // of throwing.
        return format((JSONObject) null);
    }

    public static AgeInfo format(JSONObject json) {
        if (json == null) {
            return null;
        }
        AgeInfo ai = new AgeInfo();
        // The opt getters fill absent keys with defaults: 0 for id and type, an empty string for
        // age.
        ai.id = json.optInt("id");
        ai.age = json.optString("age");
        ai.type = json.optInt("type");
        return ai;
    }

    public static List<AgeInfo> formatList(JSONArray jsonArray) {
        if (jsonArray == null || jsonArray.length() == 0) {
            return new ArrayList<>(0);
        }

        List<AgeInfo> list = new ArrayList<>();

        for (int i = 0; i < jsonArray.length(); i++) {
            // optJSONObject gives null for non-object elements, which format turns into null and
            // the check below skips, so [{}, 5] yields one entry with default values.
            AgeInfo age = AgeInfo.format(jsonArray.optJSONObject(i));
            if (age != null) {
                list.add(age);
            }
        }

        return list;
    }

}
