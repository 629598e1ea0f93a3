/*
 * Receives a login's outcome: the signed-in user or a failure reason.
 */
package com.wellevex.platform;

import com.wellevex.platform.bean.WellevexUser;

public interface LoginCallback {

    void onSuccess(WellevexUser user);

    void onFailure(String reason);

}
