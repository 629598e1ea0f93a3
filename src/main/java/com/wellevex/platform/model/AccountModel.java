/*
 * Sends email login and registration requests and turns their replies into either a user bundle or
 * an error message for a ResultCallback. Each request builds a parameter map, signs it with sign
 * from BaseModel once all other fields are in, and posts it. The post carries a LoginCallback that
 * remembers the endpoint path and the account name. The callback parses the body with ResponseBean
 * and records failed requests with BiEventReporter. It then passes the caller either a Bundle holding
 * a WellevexUser under the key "WellevexUser" or a message.
 */
package com.wellevex.platform.model;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.wellevex.common.env.EnvApiManager;
import com.wellevex.common.utils.DeviceUtils;
import com.wellevex.network.HttpUtils;
import com.wellevex.platform.R;
import com.wellevex.platform.bean.WellevexUser;
import com.wellevex.platform.bean.ResponseBean;
import com.wellevex.platform.constant.WellevexApiUrl;
import com.wellevex.platform.bi.BiParams;
import com.wellevex.platform.bi.BiEventReporter;
import com.wellevex.platform.util.ErrorMessages;
import com.wellevex.platform.util.ResourceProvider;

import java.util.HashMap;
import java.util.Map;

/**
 * Account Login/Register Model
 * <p/>
 */

public class AccountModel extends BaseModel {
    private String tag = "AccountModel";
    public AccountModel(Context context) {
        super(context);
    }

    /**
     * 邮箱登录
     * @param username  邮箱
     * @param password  密码
     * @param callback
     */
    public void login(String username, String password, ResultCallback callback) {
        Map<String, Object> loginParamsMap = new HashMap<>();
        loginParamsMap.put("user_name", username);
        loginParamsMap.put("password", password);
        loginParamsMap.put("app_id", appId);
        loginParamsMap.put("language", DeviceUtils.getLanguage());
        // The signature is computed over the map as it stands here, so any parameter added after
        // this call is not part of the signed content.
        String sign = sign(loginParamsMap);
        loginParamsMap.put("sign", sign);

        HttpUtils.post(WellevexApiUrl.getLoginEmailUrl(), loginParamsMap,
                onMainThread(new LoginCallback(WellevexApiUrl.getLoginEmailUrl(), username, callback)));
    }

    public void register(String username, String password, ResultCallback callback) {
        Map<String, Object> loginParamsMap = new HashMap<>();
        loginParamsMap.put("user_name", username);
        loginParamsMap.put("password", password);
        loginParamsMap.put("app_id", appId);
        loginParamsMap.put("language", DeviceUtils.getLanguage());
        // Register follows the same order as login: the recaptcha field goes in before signing, so
        // it is covered by the signature.
        loginParamsMap.put("g_recaptcha_response", "");
        String sign = sign(loginParamsMap);
        loginParamsMap.put("sign", sign);

        HttpUtils.post(WellevexApiUrl.getRegisterEmailUrl(), loginParamsMap,
                onMainThread(new LoginCallback(WellevexApiUrl.getRegisterEmailUrl(), username, callback)));
    }

    /**
     * Shared by login and register. It keeps the endpoint path for event reports and the typed
     * account to attach to the returned user.
     */
    private class LoginCallback implements HttpUtils.Callback {
        private String url;
        private String account;
        private ResultCallback callback;

        LoginCallback(String url, String account, ResultCallback callback) {
            // Strips the login base URL plus a slash, so events record only the relative path;
            // with base B, the URL "B/login" becomes "login".
            this.url = url.replace(EnvApiManager.getWellevexLoginBaseUrl() + "/", "");
            this.account = account;
            this.callback = callback;
        }

        @Override
        public void onSuccess(String response) {
            // With no caller callback the reply is dropped and nothing is tracked, not even a
            // failed status.
            if (callback == null) {
                return;
            }
            ResponseBean responseBean = ResponseBean.format(response);
            if (responseBean.isSuccess()) {
                // A success status without a data object is reported as the generic network error
                // rather than as success.
                if (responseBean.getData() == null) {
                    callback.onFailure(ResourceProvider.getInstance().getString(R.string.wellevex_net_error));
                } else {
                    String jvCode = responseBean.getData().optString("jv_code");
                    String jvId = responseBean.getData().optString("global_jv_id");
                    WellevexUser wellevexUser = new WellevexUser(jvCode, jvId);
                    wellevexUser.setJvUserAccount(account);

                    Bundle bundle = new Bundle();
                    // LoginPresenter.onSuccess reads the user back under this same key, so the
                    // two must stay in step.
                    bundle.putSerializable("WellevexUser", wellevexUser);
                    callback.onSuccess(bundle);
                }
            } else {
                BiEventReporter.getInstance().reportEvent("request_failed", BiParams.actionParams(
                        url, responseBean.getStatus(), responseBean.getMsg()));
                callback.onFailure(ErrorMessages.getErrorMessage(responseBean.getStatus(), responseBean.getMsg()));
            }

        }

        @Override
        public void onFailure(int code, String msg) {
            // A transport failure logs the HTTP code, gives the caller the generic network message
            // and then tracks the raw code and message.
            Log.d(tag, "httpStatus = " + code + ", msg = " + msg);
            if (callback == null) {
                return;
            }
            callback.onFailure(ResourceProvider.getInstance().getString(R.string.wellevex_net_error));
            BiEventReporter.getInstance().reportEvent("request_failed", BiParams.actionParams(
                    url, code, msg));
        }
    }
}
