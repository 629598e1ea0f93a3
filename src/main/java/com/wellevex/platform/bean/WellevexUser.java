package com.wellevex.platform.bean;

import java.io.Serializable;

/**
 * Serializable holder for a user's code, id, name and account, as handed to
 * LoginCallback.onSuccess.
 */
public class WellevexUser implements Serializable{

    public static final String TAG = "WellevexUser";
    private String jvCode;
    private String jvUserId;
    /**
     * Name and account start as empty strings under either constructor and stay so until a setter
     * replaces them.
     */
    private String jvUserName = "";
    private String jvUserAccount = "";

    /**
     * Sets only the id to an empty string; jvCode stays null.
     */
    public WellevexUser() {
        jvUserId = "";
    }

    /**
     * Stores both values as given, null included; name and account keep their empty defaults.
     */
    public WellevexUser(String jvCode, String jvUserId) {
        this.jvCode = jvCode;
        this.jvUserId = jvUserId;
    }

    public String getJvCode() {
        return jvCode;
    }

    public String getJvUserAccount() {
        return jvUserAccount;
    }

    public String getJvUserId() {
        return jvUserId;
    }

    public String getJvUserName() {
        return jvUserName;
    }

    public void setJvCode(String jvCode) {
        this.jvCode = jvCode;
    }

    public void setJvUserAccount(String jvUserAccount) {
        this.jvUserAccount = jvUserAccount;
    }

    public void setJvUserId(String jvUserId) {
        this.jvUserId = jvUserId;
    }

    public void setJvUserName(String jvUserName) {
        this.jvUserName = jvUserName;
    }

    @Override
    public String toString() {
        // Lists all four fields, each wrapped in single quotes.
        return "WellevexUser{" +
                "jvCode='" + jvCode + '\'' +
                ", jvUserId='" + jvUserId + '\'' +
                ", jvUserName='" + jvUserName + '\'' +
                ", jvUserAccount='" + jvUserAccount + '\'' +
                '}';
    }
}
