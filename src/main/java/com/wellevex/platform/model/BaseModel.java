package com.wellevex.platform.model;

import android.content.Context;

import com.wellevex.common.utils.ManifestUtils;
import com.wellevex.common.utils.MapUtils;
import com.wellevex.platform.util.SignUtils;

import java.util.Map;

public abstract class BaseModel {

    protected Context context;
    protected String appId;
    protected String appSecret;

    /**
     * App id and secret are read from manifest meta-data once for each model instance. sign() uses
     * the secret.
     */
    BaseModel(Context context) {
        readAppConfig(context);
    }

    private void readAppConfig(Context context) {
        this.context = context.getApplicationContext();
        appId = ManifestUtils.getApplicationMetaDataStringValue(context, "com.wellevex.platform.APP_ID");
        appSecret = ManifestUtils.getApplicationMetaDataStringValue(context, "com.wellevex.platform.APP_SECRET");
    }

    /**
     * Call only after every other request field is in the map. The map is sorted by key and
     * signed, so a field added afterwards, such as "sign" itself, is not covered.
     */
    protected String sign(Map params) {
        return SignUtils.sign(appSecret, MapUtils.sortByKey(params));
    }
}
