/*
 * Builds user profiles from Graph-style JSON: flat keys are copied directly and the avatar address
 * is taken from the nested picture.data.url. The array overload applies the object parser to each
 * element and drops those that yield null.
 */
package com.wellevex.nosdk.bean;

import com.wellevex.common.utils.LogUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class FacebookUser {

    private String id;
    private String name;
    private String firstName;
    private String lastName;
    private String pictureUrl;//头像网址
    private String email;

    /**
     * The whole JSON is written to the debug log before parsing. A missing flat key becomes "",
     * but if picture, picture.data or data.url is missing at any level, pictureUrl stays null
     * because its setter is never called.
     */
    public static FacebookUser format(JSONObject jsonObject){
        if ( null == jsonObject){
            return null;
        }
        LogUtils.d(jsonObject.toString());
        FacebookUser user = new FacebookUser();
        user.setId(jsonObject.optString("id"));
        user.setName(jsonObject.optString("name"));
        user.setFirstName(jsonObject.optString("first_name"));
        user.setLastName(jsonObject.optString("last_name"));
        user.setEmail(jsonObject.optString("email"));
        if (jsonObject.has("picture")){
            JSONObject picture = jsonObject.optJSONObject("picture");
            if ( null != picture && picture.has("data")){
                JSONObject data = picture.optJSONObject("data");
                if ( null != data){
                    user.setPictureUrl(data.optString("url"));
                }
            }
        }
        return user;
    }

    /**
     * Unlike the object form, null or empty input gives null rather than an empty list, so callers
     * must check for it. The list is presized to the array length, and elements that are not
     * objects are skipped, so the result can be shorter.
     */
    public static List<FacebookUser> format(JSONArray jsonArray){
        if (jsonArray == null || jsonArray.length() == 0){
            return null;
        }
        List<FacebookUser> users = new ArrayList<>(jsonArray.length());
        for (int i = 0; i < jsonArray.length(); i++) {
            FacebookUser user = format(jsonArray.optJSONObject(i));
            if (user != null){
                users.add(user);
            }
        }
        return users;
    }


    public String getEmail() {
        return email;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getId() {
        return id;
    }

    public String getLastName() {
        return lastName;
    }

    public String getName() {
        return name;
    }

    public String getPictureUrl() {
        return pictureUrl;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPictureUrl(String pictureUrl) {
        this.pictureUrl = pictureUrl;
    }

    @Override
    public String toString() {
        return "FacebookUser{" +
                "id='" + id + '\'' +
                ", name='" + name + '\'' +
                ", firstName='" + firstName + '\'' +
                ", lastName='" + lastName + '\'' +
                ", pictureUrl='" + pictureUrl + '\'' +
                ", email='" + email + '\'' +
                '}';
    }
}
