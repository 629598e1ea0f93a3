/*
 * Screen contract used by ForgetPasswordPresenter: it supplies the email, code and both password
 * entries, and receives per-step success or failure plus commands to return to the email or code
 * screen, or to close.
 */
package com.wellevex.platform.view;

public interface ForgetPasswordView extends BaseView {
    void closeView();

    void sendCodeSuccess();

    void backInputEmailView();

    void backInputCodeView();

    void sendCodeFailure(String info);

    void checkCodeSuccess();

    void checkCodeFailure(String info);

    void resetPasswordSuccess();

    void resetPasswordFailure(String info);

    String getAccount();

    String getCode();

    String getPassword();

    String getRePassword();

}
