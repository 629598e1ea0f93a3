/*
 * Generic holder for a server reply, mapping the short JSON keys "c", "d" and "r" to code,
 * description and payload through fastjson field names.
 */
package com.wellevex.wordfilter.bean;

import com.alibaba.fastjson.annotation.JSONField;

/**
 * The server's envelope: code "c" (0 on success), desc "d" and the payload "r".
 */
public class ResponseBean<T> {

    /**
     * The default Integer.MAX_VALUE means a reply missing "c" never reads as the success code 0.
     */
    @JSONField(name = "c")
    private int code = Integer.MAX_VALUE;

    @JSONField(name = "d")
    private String desc;

    @JSONField(name = "r")
    private T bean;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public T getBean() {
        return bean;
    }

    public void setBean(T bean) {
        this.bean = bean;
    }
}
