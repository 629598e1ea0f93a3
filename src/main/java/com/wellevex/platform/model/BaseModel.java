/*
 * Common base for models that call the server: the constructor reads the app id and secret from
 * manifest meta-data, sign builds a request signature from the params and the secret, and
 * onMainThread wraps HTTP callbacks so subclass results arrive on the UI thread.
 */
package com.wellevex.platform.model;

import android.content.Context;

import com.wellevex.common.utils.ManifestUtils;
import com.wellevex.common.utils.MapUtils;
import com.wellevex.common.utils.ThreadHelper;
import com.wellevex.network.HttpUtils;
import com.wellevex.platform.util.SignUtils;

import java.util.Map;

public abstract class BaseModel {

    protected Context context;
    protected String appId;
    protected String appSecret;

    BaseModel(Context context) {
        readAppConfig(context);
    }

    private void readAppConfig(Context context) {
        // Stores the application context, so holding a model does not keep an activity alive.
        this.context = context.getApplicationContext();
        appId = ManifestUtils.getApplicationMetaDataStringValue(context, "com.wellevex.platform.APP_ID");
        appSecret = ManifestUtils.getApplicationMetaDataStringValue(context, "com.wellevex.platform.APP_SECRET");
    }

    protected String sign(Map params) {
        // Params are sorted by key before signing, so the same entries give the same signature
        // whatever order they were put in.
        return SignUtils.sign(appSecret, MapUtils.sortByKey(params));
    }

    /**
     * HttpUtils answers on a network thread, and the callers' callbacks update the screens, so the
     * answer is handed on on the main thread.
     */
    protected static HttpUtils.Callback onMainThread(final HttpUtils.Callback callback) {
        return new HttpUtils.Callback() {
            @Override
            public void onSuccess(final String content) {
                ThreadHelper.postUIThread(() -> callback.onSuccess(content));
            }

            @Override
            public void onFailure(final int httpStatus, final String message) {
                ThreadHelper.postUIThread(() -> callback.onFailure(httpStatus, message));
            }
        };
    }
}
