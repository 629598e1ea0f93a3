/*
 * Parses server JSON that describes consent pop-ups, either the agreement and privacy dialog or
 * the age selection, into beans with their type, version, link addresses and display switches. The
 * array form builds a map keyed by box type, so callers look up one bean for each kind of pop-up.
 * The link addresses are URL-decoded while parsing, and the allow-sell flag always starts out
 * false.
 */
package com.wellevex.nosdk.bean;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class PopBoxBean {

    public static final int TYPE_EULA_AND_PRIVACY = 1 ;//user agreement and privacy statement.

    public static final int TYPE_AGE_GATE = 2;//age check.

    public static final int SUB_TYPE_PRIVACY_GDPR = 1;//privacy for GDPR

    public static final int SUB_TYPE_PRIVACY_ESRB = 2;//privacy for ESRB

    public static final int SUB_TYPE_PRIVACY_NORMAL = 3;//privacy for common users.

    private int boxType;//弹窗类型  1 eula协议和隐私声明弹窗  2年龄段选择弹窗
    private boolean exist = false;//存在性
    private String url_1 ;//标签1网址

    private String url_2;//标签2网址
    private String version;//版本
    private int subType;//子类型 1 GDPR 2 ESRB 3 normal
    private int showRejectButtonSwitch;//显示拒绝按钮开关
    /**
     * format always sets this to false, so only a later setter call can make it true.
     */
    private boolean forbidUploadAllowSell;//不同意 AllowSell

    private int defaultMailAllow ;//邮箱默认选中
    private int showMailAllow;//显示邮箱选中栏

    /**
     * Missing keys give boxType 0, exist false, and 0 for both mail switches and the reject
     * switch, which is read from the JSON key "rejectSwitch".
     */
    public static PopBoxBean format(JSONObject jsonObject) {
        if (jsonObject == null) {
            return null;
        }
        PopBoxBean box = new PopBoxBean();
        box.setBoxType(jsonObject.optInt("boxType"));
        box.setVersion(jsonObject.optString("version"));
        box.setExist(jsonObject.optBoolean("exist"));
        box.setSubType(jsonObject.optInt("subType",SUB_TYPE_PRIVACY_NORMAL));//默认值为3
        box.setShowMailAllow(jsonObject.optInt("showMailAllow"));
        box.setDefaultMailAllow(jsonObject.optInt("defaultMailAllow"));
        box.setShowRejectButtonSwitch(jsonObject.optInt("rejectSwitch"));
        box.setForbidUploadAllowSell(false);
        try {
            box.setUrl_1(URLDecoder.decode(jsonObject.optString("url"), "utf-8"));
            box.setUrl_2(URLDecoder.decode(jsonObject.optString("url2"), "utf-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return box;
    }

    /**
     * Null or empty input gives null, not an empty map. Because the key is boxType, two entries
     * with the same type keep only the later one: for example, two age-gate entries leave just the
     * second under key 2.
     */
    public static Map<Integer, PopBoxBean> format(JSONArray jsonArray) {
        if (jsonArray == null || jsonArray.length() == 0) {
            return null;
        }
        Map<Integer, PopBoxBean> boxes = new HashMap<>();
        for (int i = 0; i < jsonArray.length(); i++) {
            PopBoxBean box = format(jsonArray.optJSONObject(i));
            if (box != null) {
                boxes.put(box.getBoxType(), box);
            }
        }

        return boxes;
    }


    public int getBoxType() {
        return boxType;
    }

    public int getDefaultMailAllow() {
        return defaultMailAllow;
    }

    public int getShowMailAllow() {
        return showMailAllow;
    }

    public int getShowRejectButtonSwitch() {
        return showRejectButtonSwitch;
    }

    public int getSubType(){	return subType;	}

    public String getUrl_1() {
        return url_1;
    }

    public String getUrl_2() {
        return url_2;
    }

    public String getVersion() {
        return version;
    }

    public boolean isExist() {
        return exist;
    }

    public boolean isForbidUploadAllowSell() {
        return forbidUploadAllowSell;
    }

    public void setBoxType(int boxType) {
        this.boxType = boxType;
    }

    public void setDefaultMailAllow(int defaultMailAllow) {
        this.defaultMailAllow = defaultMailAllow;
    }

    public void setExist(boolean exist) {
        this.exist = exist;
    }

    public void setForbidUploadAllowSell(boolean forbidUploadAllowSell) {
        this.forbidUploadAllowSell = forbidUploadAllowSell;
    }

    public void setShowMailAllow(int showMailAllow) {
        this.showMailAllow = showMailAllow;
    }

    public void setShowRejectButtonSwitch(int showRejectButtonSwitch) {
        this.showRejectButtonSwitch = showRejectButtonSwitch;
    }

    public void setSubType(int subType) {	this.subType = subType;	}

    public void setUrl_1(String url_1) {
        this.url_1 = url_1;
    }

    public void setUrl_2(String url_2) {
        this.url_2 = url_2;
    }

    public void setVersion(String version) {
        this.version = version;
    }

}
