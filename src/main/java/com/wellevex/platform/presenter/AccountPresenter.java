/*
 * Drives the login and register screens: it reads the account and password from the LoginView and
 * checks them locally, and on a problem it shows a localized error and reports a fail event with
 * fail_type 0. Valid input shows a loading state and goes to AccountModel, with this presenter as
 * the ResultCallback. The isRegistering flag, set only by register, picks whether results are
 * reported as login or register events and whether cached age info is uploaded. Results that
 * arrive after detachView are still reported but not shown.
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
import com.wellevex.platform.bi.BiEventReporter;
import com.wellevex.platform.bi.BiParams;
import com.wellevex.platform.constant.WellevexApiUrl;
import com.wellevex.platform.data.cache.UserCache;
import com.wellevex.platform.model.AccountModel;
import com.wellevex.platform.model.ResultCallback;
import com.wellevex.platform.util.ResourceProvider;
import com.wellevex.platform.view.LoginView;

import java.util.HashMap;

/**
 * <p>
 * Description  :登录，注册，
 * </p>
 */
public class AccountPresenter implements ResultCallback {

    private ResourceProvider resourceProvider = ResourceProvider.getInstance();

    private AccountModel accountModel;

    private LoginView view;

    private Context context;
    private boolean isRegistering;

    public AccountPresenter(Context context) {
        accountModel = new AccountModel(context);
        this.context = context;
    }

    public void setView(LoginView view) {
        this.view = view;
    }

    /**
     * 进入登录流程
     * 网络请求
     */
    public void login() {
        // The start event is logged before validation, so every attempt is counted, including ones
        // rejected for empty fields.
        BiEventReporter.getInstance().logEvent("wellevex_login");
        String account = view.getAccount();
        if (TextUtils.isEmpty(account)) {
            view.onAccountFailure(resourceProvider.getString(R.string.wellevex_input_error_account_empty));
            // The fail reason sent to analytics is a fixed English text, not the localized string
            // shown to the user.
            BiEventReporter.getInstance().reportEvent("wellevex_login_fail", BiParams.failParams(0, "Please enter your email address."));
            return;
        }
        String password = view.getPassword();
        if (TextUtils.isEmpty(password)) {
            view.onAccountFailure(resourceProvider.getString(R.string.wellevex_input_error_password_empty));
            BiEventReporter.getInstance().reportEvent("wellevex_login_fail", BiParams.failParams(0, "Please enter your password."));
            return;
        }

        // Login only checks that both fields are non-empty; format rules apply to registration
        // alone.
        view.showLoading("");

        accountModel.login(account, password, this);
    }

    /**
     * 解绑View
     */
    public void detachView() {
        view = null;
    }

    /**
     * 进入注册流程
     * 对输入进行校验，再进行网络请求
     */
    public void register() {
        BiEventReporter.getInstance().logEvent("wellevex_register");
        // Validation reports its own error and fail event, so a false result just stops here.
        if (!checkRegisterInput()) return;

        String account = view.getAccount();
        String password = view.getPassword();

        // The privacy check comes after field validation, so a bad email is reported before
        // missing consent.
        if (!view.getAcceptPrivacyState()) {
            view.onAccountFailure(resourceProvider.getString(R.string.wellevex_need_accept_privacy));
            BiEventReporter.getInstance().reportEvent("wellevex_register_fail", BiParams.failParams(0, "Please accept the Examplesoft EULA and Privacy Policy"));
            return;
        }

        // Set before the request so the callback, which may arrive later, reports register events.
        isRegistering = true;
        view.showLoading("");
        accountModel.register(account, password, this);
    }

    /**
     * 校验用户输入的注册信息
     */
    private boolean checkRegisterInput() {
        String account = view.getAccount();
        if (TextUtils.isEmpty(account)) {
            view.onAccountFailure(resourceProvider.getString(R.string.wellevex_input_error_account_empty));
            BiEventReporter.getInstance().reportEvent("wellevex_register_fail", BiParams.failParams(0, "Please enter your email address."));

            return false;
        }
        // Email format is checked only after the empty check, so an empty account gets the
        // empty-field message.
        if (!TextCheckUtils.isEmail(account)) {
            view.onAccountFailure(resourceProvider.getString(R.string.wellevex_input_error_email_illegal));
            BiEventReporter.getInstance().reportEvent("wellevex_register_fail", BiParams.failParams(0, "Please enter a valid email address."));

            return false;
        }
        // Length is counted after removing spaces: "ab cd ef" becomes "abcdef", 6 characters, and
        // passes; the allowed range is 6 to 32 inclusive.
        String password = view.getPassword().replaceAll(" ", "");
        if (TextUtils.isEmpty(password)) {
            view.onAccountFailure(resourceProvider.getString(R.string.wellevex_input_error_password_empty));
            BiEventReporter.getInstance().reportEvent("wellevex_register_fail", BiParams.failParams(0, "Please enter your password."));

            return false;
        }
        if (password.length() < 6) {
            view.onAccountFailure(resourceProvider.getString(R.string.wellevex_input_error_password_illegal_char_less));
            BiEventReporter.getInstance().reportEvent("wellevex_register_fail", BiParams.failParams(0, "Your password must be longer than 6 characters."));

            return false;
        } else if (password.length() > 32) {
            view.onAccountFailure(resourceProvider.getString(R.string.wellevex_input_error_password_illegal_char_more));
            BiEventReporter.getInstance().reportEvent("wellevex_register_fail", BiParams.failParams(0, "Your password must be less than 32 characters."));

            return false;
        }

        return true;
    }

    @Override
    public void onSuccess(Bundle data) {
        BiEventReporter.getInstance().logEvent(isRegistering ? "wellevex_register_success" : "wellevex_login_success");
        if (view == null) return;
        // Relies on AccountModel putting a "WellevexUser" entry on every success.
        WellevexUser user = (WellevexUser) data.getSerializable("WellevexUser");
        // The age upload is started before the view is told of success; it runs on its own and its
        // outcome is only logged, never shown.
        if (isRegistering) uploadAgeInfo(user);
        view.hideLoading();
        view.onAccountSuccess(user);
    }

    /**
     * 注册成功后，把缓存的年龄信息上传给服务器
     */
    private void uploadAgeInfo(WellevexUser user) {
        AgeInfo ageInfo = UserCache.getInstance().getAgeInfo();
        // Nothing is sent when no age info is stored, as UserCache returns null then.
        if (ageInfo != null) {
            LogUtils.d("注册，需要上报年龄段给服务器: " + ageInfo.toJson());
            HashMap<String, Object> params = new HashMap<>();
            // Keys GJVID, type and age form the save-age request body; the user id comes from the
            // user returned by registration.
            params.put("GJVID", user.getJvUserId());
            params.put("type", ageInfo.getType());
            params.put("age", ageInfo.getAge());
            HttpUtils.post(WellevexApiUrl.getSaveAgeInfoUrl(), params, new HttpUtils.Callback() {
                @Override
                public void onSuccess(String data) {
                    LogUtils.d("上传ageInfo成功");
                }

                @Override
                public void onFailure(int httpStatus, String errorMsg) {
                    LogUtils.e("上传ageInfo失败：" + errorMsg);
                }
            });
        } else {
            LogUtils.d("年龄数据为空，不需要上传");
        }
    }

    @Override
    public void onFailure(String msg) {
        // fail_type 1 marks a failure from the server request, as opposed to 0 for rejected input;
        // msg is the model's message.
        BiEventReporter.getInstance().reportEvent(isRegistering ? "wellevex_register_fail" : "wellevex_login_fail", BiParams.failParams(1, msg));
        if (view == null) return;
        view.hideLoading();
        view.onAccountFailure(msg);
    }
}
