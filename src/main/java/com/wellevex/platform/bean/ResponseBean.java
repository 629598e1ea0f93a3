/*
 * Turns a server response string into a bean that holds an integer status, a message and an
 * optional JSON data object. Success means the status equals CODE_SUCCESS. The models parse every
 * HTTP body with format and branch on isSuccess. They read getData for payloads and getStatus and
 * getMsg for error reports.
 */
package com.wellevex.platform.bean;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Interface Response Data Format
 * <p/>
 */

public class ResponseBean {
    private int status;

    private String msg;

    private JSONObject data;

    /**
     * Public and not final, so isSuccess compares against whatever value this field holds at call
     * time.
     */
    public static int CODE_SUCCESS = 200;

    public static ResponseBean format(String data) {
        ResponseBean responseBean = new ResponseBean();
        // Null or empty input skips parsing and returns a bean with status 0, msg null and data
        // null, which isSuccess reports as a failure.
        if (!TextUtils.isEmpty(data)) {
            try {
                JSONObject json = new JSONObject(data);
                responseBean.status = json.optInt("status");
                responseBean.msg = json.optString("msg");
                // optJSONObject yields null when the key is missing or is not an object, so
                // callers must null-check getData even on success.
                responseBean.data = json.optJSONObject("data");
            } catch (JSONException e) {
                // Malformed JSON throws in the constructor before any field is set, so the bean
                // comes back with all defaults and counts as a failure.
                e.printStackTrace();
            }
        }
        return responseBean;
    }

    public boolean isSuccess() {
        return this.status == CODE_SUCCESS;
    }

    public JSONObject getData() {
        return data;
    }

    public void setData(JSONObject data) {
        this.data = data;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
