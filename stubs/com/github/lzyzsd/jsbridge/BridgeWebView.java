/*
 * Working replacement for JsBridge's BridgeWebView (com.github.lzyzsd:jsbridge), called members
 * only: a registry of named native handlers over WebView. The script that BridgeWebViewClient adds
 * to each loaded page gives it window.WebViewJavascriptBridge.callHandler(name, data, callback);
 * the call reaches dispatch(), the handler runs on the main thread, and its answer goes back to the
 * page's callback.
 */
package com.github.lzyzsd.jsbridge;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import org.json.JSONObject;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class BridgeWebView extends WebView {
    static final String SCRIPT = "window.WebViewJavascriptBridge=window.WebViewJavascriptBridge||{n:0,cbs:{},"
            + "callHandler:function(name,data,cb){var id='cb'+(++this.n);this.cbs[id]=cb;"
            + "JsBridgeNative.dispatch(name,typeof data=='string'?data:JSON.stringify(data),id);},"
            + "answer:function(id,data){var cb=this.cbs[id];delete this.cbs[id];if(cb)cb(data);}};";
    private final Map<String, BridgeHandler> handlers = new ConcurrentHashMap<>();
    private final Handler main = new Handler(Looper.getMainLooper());

    public BridgeWebView(Context context) {
        this(context, null);
    }

    public BridgeWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        getSettings().setJavaScriptEnabled(true);
        addJavascriptInterface(new Object() {
            @JavascriptInterface
            public void dispatch(String name, String data, String callbackId) {
                BridgeWebView.this.dispatch(name, data, callbackId);
            }
        }, "JsBridgeNative");
        setWebViewClient(new BridgeWebViewClient(this));
    }

    public void registerHandler(String name, BridgeHandler handler) {
        handlers.put(name, handler);
    }

    /** A page's callHandler: runs the named handler on the main thread; its answer goes to callbackId. */
    public void dispatch(String name, String data, String callbackId) {
        main.post(() -> {
            BridgeHandler handler = handlers.get(name);
            if (handler != null) {
                handler.handler(data, answer -> evaluateJavascript("WebViewJavascriptBridge.answer("
                        + JSONObject.quote(callbackId) + "," + JSONObject.quote(answer) + ")", null));
            }
        });
    }
}
