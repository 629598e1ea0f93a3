/* Plain stand-in for the Facebook SDK's FacebookCallback (login, graph and share are not rebuilt; see LoginManager). */
package com.facebook;

public interface FacebookCallback<RESULT> {
    void onSuccess(RESULT result);

    void onCancel();

    void onError(FacebookException error);
}
