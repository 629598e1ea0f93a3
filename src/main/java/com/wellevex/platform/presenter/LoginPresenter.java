/*
 * Drives the email login and register screens. It reads input from a LoginView, validates it,
 * shows loading and hands the request to AccountModel, passing itself as the ResultCallback. Every
 * early rejection shows a localized message and tracks a fail event with code 0, while server-side
 * failures are tracked with code 1 in onFailure. The isRegister flag decides which event names the
 * shared callbacks use. It also decides whether a successful result uploads the age info kept in
 * UserCache. setView must be called before login or register, and detachView makes late
 * callbacks return without touching the view.
 */
package com.wellevex.platform.presenter;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.wellevex.common.utils.LogUtils;
import com.wellevex.common.utils.TextCheckUtils;
import com.wellevex.network.HttpUtils;
import com.wellevex.platform.R;
import com.wellevex.platform.bean.AgeInfo;
import com.wellevex.platform.bean.WellevexUser;
import com.wellevex.platform.constant.WellevexApiUrl;
import com.wellevex.platform.bi.BiParams;
import com.wellevex.platform.bi.BiEventReporter;
import com.wellevex.platform.data.cache.UserCache;
import com.wellevex.platform.model.AccountModel;
import com.wellevex.platform.model.ResultCallback;
import com.wellevex.platform.util.ResourceProvider;
import com.wellevex.platform.util.PasswordUtils;
import com.wellevex.platform.view.LoginView;

import java.util.HashMap;
import java.util.Map;

/**
 * Account Login/Register Presenter
 * <p/>
 */

public class LoginPresenter implements ResultCallback {
    private AccountModel model;
    private LoginView view;
    private ResourceProvider messages = ResourceProvider.getInstance();
    private Context context;
    /**
     * Set by register just before its request. onFailure and onSuccess read it to choose event
     * names and to decide on the age upload.
     */
    private boolean isRegister;

    public LoginPresenter(Context context) {
        model = new AccountModel(context);
        this.context = context;
    }

    public void setView(LoginView view) {
        this.view = view;
    }

    /**
     * 邮箱登录
     */
    public void login() {
        // The attempt is tracked before any check, so every tap is counted even when validation
        // rejects it.
        BiEventReporter.getInstance().logEvent("wellevex_login");
        String account = view.getAccount();
        // Login only checks for empty fields; the email format, length and complexity rules apply
        // to registration alone.
        if (TextUtils.isEmpty(account)) {
            view.onAccountFailure(messages.getString(R.string.wellevex_input_error_account_empty));
            BiEventReporter.getInstance().reportEvent("wellevex_login_fail", BiParams.failParams(0,
                    "Please enter your email address."));
            return;
        }

        String password = view.getPassword();
        if (TextUtils.isEmpty(password)) {
            view.onAccountFailure(messages.getString(R.string.wellevex_input_error_password_empty));
            BiEventReporter.getInstance().reportEvent("wellevex_login_fail", BiParams.failParams(0,
                    "Please enter your password."));
            return;
        }

        // Loading stays visible until onFailure or onSuccess hides it.
        view.showLoading("");
        model.login(account, password, this);
    }

    public void detachView() {
        this.view = null;
    }


    public void register() {
        BiEventReporter.getInstance().logEvent("wellevex_register");
        // Input is validated before the privacy check, so a bad email is reported even when the
        // policy box is unchecked.
        if (!validateRegisterInput()) {
            return;
        }

        String account = view.getAccount();
        String password = view.getPassword();
        String checkPoint = "Please accept the Example Games EULA and Privacy Policy";
        if (!view.getAcceptPrivacyState()) {
            view.onAccountFailure(messages.getString(R.string.wellevex_need_accept_privacy));
            BiEventReporter.getInstance().reportEvent("wellevex_register_fail", BiParams.failParams(0,
                    checkPoint));
            return;
        }

        // Set only after all checks pass, right before the request whose reply it labels.
        isRegister = true;
        view.showLoading("");
        model.register(account, password, this);
    }

    @Override
    public void onFailure(String errorMessage) {
        // Tracked before the view check, so server failures are counted even after the screen is
        // detached.
        BiEventReporter.getInstance().reportEvent(isRegister ? "wellevex_register_fail" : "wellevex_login_fail",
                BiParams.failParams(1, errorMessage));
        if (view == null) {
            return;
        }
        view.hideLoading();
        view.onAccountFailure(errorMessage);
    }

    private boolean validateRegisterInput() {
        String account = view.getAccount();
        if (TextUtils.isEmpty(account)) {
            view.onAccountFailure(messages.getString(R.string.wellevex_input_error_account_empty));
            BiEventReporter.getInstance().reportEvent("wellevex_register_fail", BiParams.failParams(0,
                    "Please enter your email address."));
            return false;
        }

        boolean isEmailLegal = TextCheckUtils.isEmail(account);
        if (!isEmailLegal) {
            view.onAccountFailure(messages.getString(R.string.wellevex_input_error_email_illegal));
            BiEventReporter.getInstance().reportEvent("wellevex_register_fail", BiParams.failParams(0,
                    "Please enter a valid email address."));
            return false;
        }

        String password = view.getPassword();
        // Spaces are removed before the checks, so "ab c12" is measured as "abc12", 5 characters,
        // and fails the minimum of 6.
        password = password.replaceAll(" ", "");
        if (TextUtils.isEmpty(password)) {
            view.onAccountFailure(messages.getString(R.string.wellevex_input_error_password_empty));
            BiEventReporter.getInstance().reportEvent("wellevex_register_fail", BiParams.failParams(0,
                    "Please enter your password."));
            return false;
        }

        // Accepted lengths run from 6 to 32 after space removal, and both 6 and 32 pass.
        if (password.length() < 6) {
            view.onAccountFailure(messages.getString(R.string.wellevex_input_error_password_illegal_char_less));
            BiEventReporter.getInstance().reportEvent("wellevex_register_fail", BiParams.failParams(0,
                    "Your password must be longer than 6 characters."));
            return false;
        }

        if (password.length() > 32) {
            view.onAccountFailure(messages.getString(R.string.wellevex_input_error_password_illegal_char_more));
            BiEventReporter.getInstance().reportEvent("wellevex_register_fail", BiParams.failParams(0,
                    "Your password must be less than 32 characters."));
            return false;
        }

        // Complexity is judged last, only once the length is in range.
        if (!PasswordUtils.isComplexEnough(password)) {
            view.onAccountFailure(messages.getString(R.string.wellevex_input_error_password_illegal_too_simple));
            BiEventReporter.getInstance().reportEvent("wellevex_register_fail", BiParams.failParams(0,
                    "Password must include upper/lowercase and a special character."));
            return false;
        }
        return true;
    }

    @Override
    public void onSuccess(Bundle data) {
        BiEventReporter.getInstance().logEvent(isRegister ? "wellevex_register_success" : "wellevex_login_success");
        if (view == null) {
            return;
        }
        // Reads the user that AccountModel's LoginCallback stored under this key; on this path the
        // bundle is expected to be non-null.
        WellevexUser wellevexUser = (WellevexUser) data.getSerializable("WellevexUser");
        if (isRegister) {
            // The age upload starts before the view is told of success and is not waited on.
            uploadAgeInfo(wellevexUser);
        }
        view.hideLoading();
        view.onAccountSuccess(wellevexUser);
    }

    /**
     * 注册时上传年龄信息
     * @param wellevexUser
     */
    private void uploadAgeInfo(WellevexUser wellevexUser) {
        // Age info comes from UserCache; when none is cached, nothing is sent.
        AgeInfo ageInfo = UserCache.getInstance().getAgeInfo();
        if (ageInfo != null) {
            LogUtils.d("注册，需要上报年龄段给服务器: " + ageInfo.toJson());
            Map<String, Object> paramsMap = new HashMap<>();
            // The user is identified by the global id returned in the register reply.
            paramsMap.put("GJVID", wellevexUser.getJvUserId());
            paramsMap.put("type", ageInfo.getType());
            paramsMap.put("age", ageInfo.getAge());
            // The upload result is only logged, so a failure here never changes the register
            // outcome shown to the user.
            HttpUtils.post(WellevexApiUrl.getSaveAgeInfoUrl(), paramsMap, new HttpUtils.Callback() {
                @Override
                public void onSuccess(String response) {
                    LogUtils.d("上传ageInfo成功");
                }

                @Override
                public void onFailure(int code, String msg) {
                    LogUtils.e("上传ageInfo失败：" + msg);
                }
            });
        } else {
            LogUtils.d("年龄数据为空，不需要上传");
        }
    }
}
