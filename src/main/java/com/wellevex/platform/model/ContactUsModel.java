/*
 * Submits a contact message in two stages. CaptchaVerifier first obtains a token, and only its
 * success callback starts the signed POST carrying the mail, content and token. Replies are parsed
 * with ResponseBean: success calls onSuccess with a null bundle, and a rejected status becomes an
 * ErrorMessages message. Captcha failures and transport failures both become the generic network error
 * message.
 */
package com.wellevex.platform.model;

import android.content.Context;

import com.wellevex.network.HttpUtils;
import com.wellevex.platform.R;
import com.wellevex.platform.bean.ResponseBean;
import com.wellevex.platform.constant.WellevexApiUrl;
import com.wellevex.platform.util.ErrorMessages;
import com.wellevex.platform.util.CaptchaVerifier;
import com.wellevex.platform.util.ResourceProvider;

import java.util.HashMap;
import java.util.Map;

public class ContactUsModel extends BaseModel {
    public ContactUsModel(Context context) {
        super(context);
    }

    public void contactUs(final String mail, final String content, final ResultCallback callback) {
        CaptchaVerifier.verify(context, new CaptchaVerifier.Callback() {
            @Override
            public void onSuccess(String token) {
                // The token goes straight into the request as the recaptcha field, so nothing is
                // sent until verification succeeds.
                postContactUs(token, mail, content, callback);
            }

            @Override
            public void onFailure(String error) {
                // A captcha failure never reaches the server; the caller cannot tell it apart from
                // a network error.
                callback.onFailure(ResourceProvider.getInstance().getString(R.string.wellevex_net_error));
            }
        });
    }

    private void postContactUs(String captcha, String mail, String content,
                               final ResultCallback callback) {
        Map<String, Object> params = new HashMap<>();
        params.put("app_id", appId);
        params.put("mail", mail);
        params.put("content", content);
        params.put("g_recaptcha_response", captcha);
        // The signature covers all four fields and is then added as its own entry.
        String sign = sign(params);
        params.put("sign", sign);

        HttpUtils.post(WellevexApiUrl.getContactUsUrl(), params, onMainThread(new HttpUtils.Callback() {
            @Override
            public void onSuccess(String response) {
                ResponseBean responseBean = ResponseBean.format(response);
                if (responseBean.isSuccess()) {
                    // No payload comes back on success, so the bundle is null.
                    callback.onSuccess(null);
                } else {
                    callback.onFailure(ErrorMessages.getErrorMessage(responseBean.getStatus(),
                            responseBean.getMsg()));
                }
            }

            @Override
            public void onFailure(int code, String msg) {
                callback.onFailure(ResourceProvider.getInstance().getString(R.string.wellevex_net_error));
            }
        }));
    }
}
