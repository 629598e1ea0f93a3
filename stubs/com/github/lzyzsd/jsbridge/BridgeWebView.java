/*
 * Working replacement for JsBridge's BridgeWebView (com.github.lzyzsd:jsbridge), called members
 * only: a registry of named native handlers over WebView. The script that BridgeWebViewClient adds
 * to each loaded page gives it window.WebViewJavascriptBridge.callHandler(name, data, callback);
 * the call reaches dispatch(), the handler runs on the main thread, and its answer goes back to the
 * page's callback. The other way, callHandler(name, data, callback) runs the handler the page
 * registered with WebViewJavascriptBridge.registerHandler(name, function(data, respond)) and hands
 * its response to the callback.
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
            + "answer:function(id,data){var cb=this.cbs[id];delete this.cbs[id];if(cb)cb(data);},"
            + "hs:{},registerHandler:function(name,fn){this.hs[name]=fn;},"
            + "handle:function(name,data,id){var h=this.hs[name];if(h)h(data,function(r){"
            + "JsBridgeNative.respond(id,typeof r=='string'?r:JSON.stringify(r));});}};";
    private final Map<String, BridgeHandler> handlers = new ConcurrentHashMap<>();
    private final Handler main = new Handler(Looper.getMainLooper());
    private final Map<String, CallBackFunction> responseCallbacks = new ConcurrentHashMap<>();
    private int nextCallbackId;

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

            @JavascriptInterface
            public void respond(String callbackId, String data) {
                CallBackFunction callback = responseCallbacks.remove(callbackId);
                if (callback != null) main.post(() -> callback.onCallBack(data));
            }
        }, "JsBridgeNative");
        setWebViewClient(generateBridgeWebViewClient());
    }

    protected BridgeWebViewClient generateBridgeWebViewClient() {
        return new BridgeWebViewClient(this);
    }

    /** Runs the page's handler of that name with the data; its response goes to the callback. */
    public void callHandler(String name, String data, CallBackFunction callback) {
        String id = "native" + (++nextCallbackId);
        if (callback != null) responseCallbacks.put(id, callback);
        evaluateJavascript(SCRIPT + "WebViewJavascriptBridge.handle(" + JSONObject.quote(name) + ","
                + JSONObject.quote(data == null ? "" : data) + "," + JSONObject.quote(id) + ")", null);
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
