/* Working replacement for JsBridge's BridgeHandler (see BridgeWebView.java): a native handler. */
package com.github.lzyzsd.jsbridge;

public interface BridgeHandler {
    void handler(String data, CallBackFunction function);
}
