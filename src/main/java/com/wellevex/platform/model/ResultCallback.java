package com.wellevex.platform.model;

import android.os.Bundle;

/**
 * onSuccess may get a null Bundle. Only the login and register callbacks put a "WellevexUser" entry
 * in it.
 */
public interface ResultCallback {

    void onSuccess(Bundle bundle);

    void onFailure(String msg);

}
