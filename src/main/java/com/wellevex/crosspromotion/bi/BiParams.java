/*
 * Builds a three-entry integer map of ad parameters.
 */
package com.wellevex.crosspromotion.bi;

import com.wellevex.crosspromotion.MapParamUtils;

import java.util.HashMap;

public abstract class BiParams {

    public static HashMap<String, Integer> createParams(int n) {
        HashMap<String, Integer> hashMap = new HashMap();
        MapParamUtils.putParams(3, hashMap, "ad_type", 0, "ad_space_id");
        // This call overwrites ad_space_id, so the result is ad_type=3, ad_space_id=n,
        // need_icon=0.
        MapParamUtils.putParams(0, hashMap, "need_icon", n, "ad_space_id");
        return hashMap;
    }
}
