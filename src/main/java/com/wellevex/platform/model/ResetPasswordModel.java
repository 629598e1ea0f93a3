/*
 * Runs the three server calls of a password reset: sending an email code, checking that code and
 * setting the new password. Each call builds a map with the mail, app id and device language,
 * signs it last and posts it. Only the send step first passes CaptchaVerifier and adds its token
 * to the map. All three calls share ResetPasswordCallback. It turns a success status into
 * onSuccess with a null bundle and anything else into an error message.
 */
package com.wellevex.platform.model;

import android.content.Context;
import android.util.Log;

import com.wellevex.common.utils.DeviceUtils;
import com.wellevex.network.HttpUtils;
import com.wellevex.platform.R;
import com.wellevex.platform.bean.ResponseBean;
import com.wellevex.platform.constant.WellevexApiUrl;
import com.wellevex.platform.util.ErrorMessages;
import com.wellevex.platform.util.CaptchaVerifier;
import com.wellevex.platform.util.ResourceProvider;

import java.util.HashMap;
import java.util.Map;

/**
 * 重置密码 Model
 * <p/>
 */
public class ResetPasswordModel extends BaseModel {
    private String tag = "ResetPasswordModel";
    public ResetPasswordModel(Context context) {
        super(context);
    }

    public void sendEmailCode(final String email, final ResultCallback callback) {
        CaptchaVerifier.verify(context, new CaptchaVerifier.Callback() {
            @Override
            public void onSuccess(String token) {
                Map<String, Object> loginParamsMap = new HashMap<>();
                loginParamsMap.put("mail", email);
                loginParamsMap.put("app_id", appId);
                loginParamsMap.put("g_recaptcha_response", token);
                loginParamsMap.put("language", DeviceUtils.getLanguage());
                // Signing happens inside the captcha callback because the token must be in the map
                // before the signature is computed.
                String sign = sign(loginParamsMap);
                loginParamsMap.put("sign", sign);

                // Uses the HttpUtils.post overload that takes an extra 10000 argument, unlike the
                // other two requests here.
                HttpUtils.post(WellevexApiUrl.getSendEmailCodeUrl(), loginParamsMap, 10000,
                        onMainThread(new ResetPasswordCallback(callback)));
            }

            @Override
            public void onFailure(String error) {
                // A captcha failure is reported as the generic network error and no request is
                // sent.
                callback.onFailure(ResourceProvider.getInstance().getString(R.string.wellevex_net_error));
            }
        });
    }

    public void checkEmailCode(String email, String emailCode, final ResultCallback callback) {
        Map<String, Object> loginParamsMap = new HashMap<>();
        loginParamsMap.put("mail", email);
        // The typed code is checked against the same mail, and no captcha is needed at this step.
        loginParamsMap.put("code", emailCode);
        loginParamsMap.put("app_id", appId);
        loginParamsMap.put("language", DeviceUtils.getLanguage());
        String sign = sign(loginParamsMap);
        loginParamsMap.put("sign", sign);

        HttpUtils.post(WellevexApiUrl.getCheckEmailCodeUrl(), loginParamsMap,
                onMainThread(new ResetPasswordCallback(callback)));
    }

    public void resetPassword(String email, String emailCode, String password, final ResultCallback callback) {
        Map<String, Object> loginParamsMap = new HashMap<>();
        loginParamsMap.put("mail", email);
        // The reset request repeats the mail and code alongside the new password, so the caller
        // must still hold the values from the earlier steps.
        loginParamsMap.put("code", emailCode);
        loginParamsMap.put("new_password", password);
        loginParamsMap.put("app_id", appId);
        loginParamsMap.put("language", DeviceUtils.getLanguage());
        String sign = sign(loginParamsMap);
        loginParamsMap.put("sign", sign);

        HttpUtils.post(WellevexApiUrl.getResetPasswordUrl(), loginParamsMap,
                onMainThread(new ResetPasswordCallback(callback)));
    }

    /**
     * Calls the caller's callback without a null check, so a ResultCallback must always be
     * supplied. Unlike LoginCallback, it tracks no events.
     */
    private class ResetPasswordCallback implements HttpUtils.Callback {
        private ResultCallback callback;

        ResetPasswordCallback(ResultCallback callback) {
            this.callback = callback;
        }

        @Override
        public void onSuccess(String response) {
            ResponseBean responseBean = ResponseBean.format(response);
            if (responseBean.isSuccess()) {
                callback.onSuccess(null);
            } else {
                callback.onFailure(ErrorMessages.getErrorMessage(responseBean.getStatus(), responseBean.getMsg()));
            }
        }

        @Override
        public void onFailure(int code, String msg) {
            // Transport errors are logged with their HTTP code, but the caller only sees the
            // generic network message.
            Log.d(tag, "httpStatus = " + code + ", msg = " + msg);
            callback.onFailure(ResourceProvider.getInstance().getString(R.string.wellevex_net_error));
        }
    }
}
