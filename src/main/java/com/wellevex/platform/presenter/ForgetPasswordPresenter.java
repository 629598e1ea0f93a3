/*
 * Drives a three-screen password reset: the user enters an email and requests a code, submits the
 * code, then sets a new password. Each request is checked locally, reported to BiEventReporter and
 * sent through ResetPasswordModel. The step field tracks which screen is showing; it rises by one
 * on each successful model callback, and goBack walks it back down. setView must be called before
 * sendCode, checkCode or resetPassword, since they read the view without a null check, while the
 * async callbacks tolerate detachView having cleared it.
 */
package com.wellevex.platform.presenter;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.wellevex.common.utils.TextCheckUtils;
import com.wellevex.platform.R;
import com.wellevex.platform.bi.BiEventReporter;
import com.wellevex.platform.bi.BiParams;
import com.wellevex.platform.model.ResetPasswordModel;
import com.wellevex.platform.model.ResultCallback;
import com.wellevex.platform.util.ResourceProvider;
import com.wellevex.platform.view.ForgetPasswordView;

public class ForgetPasswordPresenter {
    private ForgetPasswordView view;
    private ResetPasswordModel accountModel;
    // 0: input email, 1: input code, 2: input password
    private int step = 0;

    private ResourceProvider resourceProvider;

    public ForgetPasswordPresenter(Context context) {
        accountModel = new ResetPasswordModel(context);
        resourceProvider = ResourceProvider.getInstance();
    }

    public void setView(ForgetPasswordView view) {
        this.view = view;
    }

    /**
     * Leaves the flow from the first screen, otherwise moves back one step; for example after a
     * successful reset step is 3, drops to 2 and the view is closed, while from step 2 it drops to
     * 1 and the code screen is shown again.
     */
    public void goBack() {
        if (view == null) {
            return;
        }
        if (step == 0) {
            view.closeView();
        } else {
            step--;

            switch (step) {
                case 0:
                    view.backInputEmailView();
                    break;
                case 1:
                    view.backInputCodeView();
                    break;
                case 2:
                    view.closeView();
                    break;
            }
        }

    }

    public void detachView() {
        this.view = null;
    }

    /**
     * Validates the new password and its confirmation, then asks the model to reset it using the
     * email and code read from the view as they are, without checking them again here.
     */
    public void resetPassword() {
        String email = view.getAccount();
        String code = view.getCode();
        String passwordTmp = view.getPassword();
        // Spaces are stripped before any check, so "abc def" counts as the six characters
        // "abcdef"; the stripped value is also what gets sent.
        passwordTmp = passwordTmp.replaceAll(" ", "");
        if (TextUtils.isEmpty(passwordTmp)) {
            view.resetPasswordFailure(resourceProvider.getString(R.string.wellevex_input_error_password_empty));
            return;
        }
        // The allowed length after stripping is 6 to 32 characters inclusive.
        if (passwordTmp.length() < 6) {
            view.resetPasswordFailure(resourceProvider.getString(R.string.wellevex_input_error_password_illegal_char_less));
            return;
        }

        if (passwordTmp.length() > 32) {
            view.resetPasswordFailure(resourceProvider.getString(R.string.wellevex_input_error_password_illegal_char_more));
            return;
        }

        String rePassword = view.getRePassword();
        // The confirmation is stripped the same way, so the two fields may differ only in spaces
        // and still match.
        rePassword = rePassword.replaceAll(" ", "");
        if (!TextUtils.equals(rePassword, passwordTmp)) {
            view.resetPasswordFailure(resourceProvider.getString(R.string.wellevex_reset_re_password_fail));
            return;
        }
        // BI step numbers mark progress through the flow: 1 code requested, 2 code submitted, 3
        // reset submitted, 4 reset accepted.
        BiEventReporter.getInstance().reportEvent("wellevex_forget", BiParams.stepParams(3));
        view.showLoading("");
        accountModel.resetPassword(email, code, passwordTmp, new ResultCallback() {
            @Override
            public void onSuccess(Bundle bundle) {
                // Reported before the view check, so a success is counted even if the screen was
                // already detached.
                BiEventReporter.getInstance().reportEvent("wellevex_forget", BiParams.stepParams(4));
                // detachView may have run while the request was in flight; the callback then does
                // nothing and step stays unchanged.
                if (view == null) {
                    return;
                }
                view.hideLoading();
                step++;
                view.resetPasswordSuccess();
            }

            @Override
            public void onFailure(String info) {
                if (view == null) {
                    return;
                }
                view.hideLoading();
                view.resetPasswordFailure(info);
            }

        });
    }

    /**
     * Requires a non-empty, well-formed email before asking the model to mail a code; on success
     * step moves from 0 to 1.
     */
    public void sendCode() {
        String email = view.getAccount();
        if (TextUtils.isEmpty(email)) {
            view.sendCodeFailure(resourceProvider.getString(R.string.wellevex_input_error_account_empty));
            return;
        }
        if (!TextCheckUtils.isEmail(email)) {
            view.sendCodeFailure(resourceProvider.getString(R.string.wellevex_input_error_email_illegal));
            return;
        }
        BiEventReporter.getInstance().reportEvent("wellevex_forget", BiParams.stepParams(1));
        view.showLoading("");
        accountModel.sendEmailCode(email, new ResultCallback() {
            @Override
            public void onSuccess(Bundle bundle) {
                if (view == null) {
                    return;
                }
                view.hideLoading();
                step++;
                view.sendCodeSuccess();
            }

            @Override
            public void onFailure(String info) {
                if (view == null) {
                    return;
                }
                view.hideLoading();
                view.sendCodeFailure(info);
            }


        });


    }

    /**
     * Rechecks the email, since it is read again from the view, then requires a non-empty code; on
     * success step moves from 1 to 2.
     */
    public void checkCode() {
        String email = view.getAccount();
        if (TextUtils.isEmpty(email)) {
            view.checkCodeFailure(resourceProvider.getString(R.string.wellevex_input_error_account_empty));
            return;
        }
        if (!TextCheckUtils.isEmail(email)) {
            view.checkCodeFailure(resourceProvider.getString(R.string.wellevex_input_error_email_illegal));
            return;
        }
        String code = view.getCode();
        if (TextUtils.isEmpty(code)) {
            view.checkCodeFailure(resourceProvider.getString(R.string.wellevex_verify_code_fail));
            return;
        }
        BiEventReporter.getInstance().reportEvent("wellevex_forget", BiParams.stepParams(2));
        view.showLoading("");
        accountModel.checkEmailCode(email, code, new ResultCallback() {
            @Override
            public void onSuccess(Bundle bundle) {
                if (view == null) {
                    return;
                }
                view.hideLoading();
                step++;
                view.checkCodeSuccess();
            }

            @Override
            public void onFailure(String info) {
                if (view == null) {
                    return;
                }
                view.hideLoading();
                view.checkCodeFailure(info);
            }


        });

    }

}
