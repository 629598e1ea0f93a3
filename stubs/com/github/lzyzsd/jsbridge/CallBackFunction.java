/* Working replacement for JsBridge's CallBackFunction (see BridgeWebView.java): answers the page. */
package com.github.lzyzsd.jsbridge;

public interface CallBackFunction {
    void onCallBack(String data);
}
