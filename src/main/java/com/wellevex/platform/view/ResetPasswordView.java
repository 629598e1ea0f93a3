/*
 * Contract a password-reset screen offers its presenter: it supplies the account, the code and
 * both password entries, and it receives the send-code, check-code and reset results, state
 * changes and a close request.
 */
package com.wellevex.platform.view;

public interface ResetPasswordView extends BaseView {

    void onStateChanged(int state);

    String getAccount();

    void sendCodeSuccess();

    void sendCodeFailure(String message);

    String getCode();

    void checkCodeSuccess();

    void checkCodeFailure(String message);

    String getPassword();

    String getRePassword();

    void resetPasswordSuccess();

    void resetPasswordFailure(String message);

    void closeView();
}
