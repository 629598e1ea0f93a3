/* Plain stand-in for the login kit's LoginResultCallback (see SnapLogin). */
package com.belrorix.loginkit;

import com.belrorix.loginkit.exceptions.LoginException;

public interface LoginResultCallback {
    void onStart();

    void onSuccess(String accessToken);

    void onFailure(LoginException exception);
}
