/*
 * Registration screen contract with a goRegister callback and a failure callback that carries a
 * message.
 */
package com.wellevex.platform.view;

public interface RegisterView extends BaseView {
    void goRegister();

    void goRegisterFailure(String info);
}
