/*
 * Login screen contract supplying account, password and privacy-consent state, and receiving the
 * signed-in user or an error text.
 */
package com.wellevex.platform.view;

import com.wellevex.platform.bean.WellevexUser;

/**
 * 登录界面
 */

public interface LoginView extends BaseView {

    String getAccount();

    String getPassword();

    boolean getAcceptPrivacyState();

    void onAccountSuccess(WellevexUser user);

    void onAccountFailure(String info);

}
