/*
 * Signs a parameter map by hashing its values together with a secret.
 */
package com.wellevex.platform.util;

import com.wellevex.common.utils.SecurityUtils;

import java.util.Map;

/**
 * 签名
 */

public abstract class SignUtils {

    /**
     * @param secret 密钥
     * @param param  参数
     */
    public static String sign(String secret, Map<String, String> param) {
        // Joins values only, each followed by "|", in the map's iteration order, then appends the
        // secret: a, b and s give "a|b|s" before hashing.
        StringBuilder unsign = new StringBuilder();
        for (String key : param.keySet()) {
            unsign.append(param.get(key));
            unsign.append("|");
        }
        unsign.append(secret);
        return SecurityUtils.MD5(unsign.toString());
    }
}
