/* Plain stand-in for AppsFlyer's request listener (see AppsFlyerLib). */
package com.appsflyer.attribution;

public interface AppsFlyerRequestListener {
    void onSuccess();

    void onError(int code, String message);
}
