/*
 * Runs a multi-step password reset screen. It keeps the current step in a field and tells the view
 * through onStateChanged whenever that step changes. Step 0 is the start; a sent code moves to 1,
 * a checked code to 2 and a successful reset to 3. Each action validates view input first, shows
 * loading, then calls ResetPasswordModel with an anonymous callback that returns early if the view
 * was detached. The email and code are read from the view again at each step, so the view must
 * keep those fields filled.
 */
package com.wellevex.platform.presenter;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.wellevex.common.utils.TextCheckUtils;
import com.wellevex.platform.R;
import com.wellevex.platform.bi.BiParams;
import com.wellevex.platform.bi.BiEventReporter;
import com.wellevex.platform.model.ResultCallback;
import com.wellevex.platform.model.ResetPasswordModel;
import com.wellevex.platform.util.ResourceProvider;
import com.wellevex.platform.util.PasswordUtils;
import com.wellevex.platform.view.ResetPasswordView;

/**
 * ResetPasswordPresenter
 * <p/>
 */
public class ResetPasswordPresenter {
    private ResetPasswordModel model;
    private ResetPasswordView view;
    /**
     * Ranges from 0 to 3 and is changed through setStep, which also notifies the view.
     */
    private int step = 0;
    private ResourceProvider messages;

    public ResetPasswordPresenter(Context context) {
        model = new ResetPasswordModel(context);
        messages = ResourceProvider.getInstance();
    }

    public void setView(ResetPasswordView view) {
        this.view = view;
    }

    public int getStep() {
        return this.step;
    }

    /**
     * From step 0 or 3 the screen closes, and from 1 or 2 it moves back one step; for example,
     * step 2 returns to code checking at step 1.
     */
    public void goBack() {
        if (this.view == null) {
            return;
        }
        if (this.step == 0) {
            this.view.closeView();
        } else if (this.step == 3) {
            this.view.closeView();
        } else {
            // The field is decremented first, and setStep then writes the same value and notifies
            // the view.
            this.step -= 1;
            setStep(this.step);
        }
    }

    public void onBackPressed() {
        goBack();
    }

    public void detachView() {
        this.view = null;
    }

    /**
     * step 2 重置密码
     */
    public void resetPassword() {
        String email = view.getAccount();
        String emailCode = view.getCode();

        String password = view.getPassword();
        // The cleaned value is the one that gets sent, so "Ab#12 34" becomes "Ab#1234".
        password = password.replaceAll(" ", "");
        if (TextUtils.isEmpty(password)) {

            view.resetPasswordFailure(messages.getString(R.string.wellevex_input_error_password_empty));
            return;
        }

        if (password.length() < 6) {
            view.resetPasswordFailure(messages.getString(R.string.wellevex_input_error_password_illegal_char_less));
            return;
        }

        if (password.length() > 32) {
            view.resetPasswordFailure(messages.getString(R.string.wellevex_input_error_password_illegal_char_more));
            return;
        }

        if (!PasswordUtils.isComplexEnough(password)) {
            view.resetPasswordFailure(messages.getString(R.string.wellevex_input_error_password_illegal_too_simple));
            return;
        }

        String rePassword = view.getRePassword();
        rePassword = rePassword.replaceAll(" ", "");
        // The confirmation is cleaned the same way, so it still matches when it differs only by
        // spaces.
        boolean isEqual = TextUtils.equals(rePassword, password);
        if (!isEqual) {
            view.resetPasswordFailure(messages.getString(R.string.wellevex_reset_re_password_fail));
            return;
        }

        // The forget event carries a stage number: 1 for send, 2 for check, 3 for the reset
        // attempt and 4 for reset success.
        BiEventReporter.getInstance().reportEvent("wellevex_forget", BiParams.stepParams(3));
        view.showLoading("");
        model.resetPassword(email, emailCode, password, new ResultCallback() {
            @Override
            public void onFailure(String errorMessage) {
                if (view == null) {
                    return;
                }
                view.hideLoading();
                view.resetPasswordFailure(errorMessage);
            }

            @Override
            public void onSuccess(Bundle data) {
                // Tracked before the view check, so a success is counted even if the screen is
                // gone.
                BiEventReporter.getInstance().reportEvent("wellevex_forget", BiParams.stepParams(4));
                if (view == null) {
                    return;
                }
                view.hideLoading();
                view.resetPasswordSuccess();
                // At step 3, goBack closes the screen instead of stepping back.
                setStep(3);
            }
        });

    }

    public void sendCode() {
        String email = view.getAccount();
        if (TextUtils.isEmpty(email)) {
            view.sendCodeFailure(messages.getString(R.string.wellevex_input_error_account_empty));
            return;
        }
        boolean isEmailLegal = TextCheckUtils.isEmail(email);
        if (!isEmailLegal) {
            view.sendCodeFailure(messages.getString(R.string.wellevex_input_error_email_illegal));
            return;
        }

        BiEventReporter.getInstance().reportEvent("wellevex_forget", BiParams.stepParams(1));
        view.showLoading("");
        // The model runs the captcha check first, so a captcha failure also arrives in this
        // onFailure.
        model.sendEmailCode(email, new ResultCallback() {
            @Override
            public void onFailure(String errorMessage) {
                if (view == null) {
                    return;
                }
                view.hideLoading();
                view.sendCodeFailure(errorMessage);
            }

            @Override
            public void onSuccess(Bundle data) {
                if (view == null) {
                    return;
                }
                view.hideLoading();
                view.sendCodeSuccess();
                setStep(1);
            }
        });
    }

    public void setStep(int step) {
        // Out-of-range steps and calls without a view are ignored and leave the field unchanged.
        if (this.view == null || step < 0 || step > 3) {
            return;
        }
        this.step = step;
        this.view.onStateChanged(step);
    }

    public void checkCode() {
        String email = view.getAccount();
        // The email is validated again because the check request sends it along with the code.
        if (TextUtils.isEmpty(email)) {
            view.checkCodeFailure(messages.getString(R.string.wellevex_input_error_account_empty));
            return;
        }
        boolean isEmailLegal = TextCheckUtils.isEmail(email);
        if (!isEmailLegal) {
            view.checkCodeFailure(messages.getString(R.string.wellevex_input_error_email_illegal));
            return;
        }

        String emailCode = view.getCode();
        if (TextUtils.isEmpty(emailCode)) {
            // An empty code gets the verify-code-fail message rather than an empty-field message.
            view.checkCodeFailure(messages.getString(R.string.wellevex_verify_code_fail));
            return;
        }

        BiEventReporter.getInstance().reportEvent("wellevex_forget", BiParams.stepParams(2));
        view.showLoading("");
        model.checkEmailCode(email, emailCode, new ResultCallback() {
            @Override
            public void onFailure(String errorMessage) {
                if (view == null) {
                    return;
                }
                view.hideLoading();
                view.checkCodeFailure(errorMessage);
            }

            @Override
            public void onSuccess(Bundle data) {
                if (view == null) {
                    return;
                }
                view.hideLoading();
                view.checkCodeSuccess();
                setStep(2);
            }
        });
    }

}
