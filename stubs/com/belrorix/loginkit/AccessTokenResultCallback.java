/* Plain stand-in for the login kit's AccessTokenResultCallback (see SnapLogin). */
package com.belrorix.loginkit;

import com.belrorix.loginkit.exceptions.AccessTokenException;

public interface AccessTokenResultCallback {
    void onSuccess(String accessToken);

    void onFailure(AccessTokenException exception);
}
