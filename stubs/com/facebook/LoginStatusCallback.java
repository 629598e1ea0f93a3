/* Plain stand-in for the Facebook SDK's LoginStatusCallback (login, graph and share are not rebuilt; see LoginManager). */
package com.facebook;

public interface LoginStatusCallback {
    void onCompleted(AccessToken accessToken);

    void onFailure();

    void onError(Exception exception);
}
