/*
 * Runs a captcha check by loading a fixed page in an off-screen WebView with JavaScript enabled,
 * then reports a token or an error through Callback. verify wraps the caller's callback so every
 * outcome is tracked as an event before being passed on, then hands the page load to
 * CaptchaWebViewClient. The client treats a navigation to the omnisdk scheme as success and an
 * error on the page URL itself as failure. A 5-second main-thread timer reports a timeout if
 * neither has happened. The static captchaEnabled switch skips all of this and returns an empty
 * token. The finished flag lets only the first outcome through.
 */
package com.wellevex.platform.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.wellevex.common.env.EnvApiManager;
import com.wellevex.common.utils.LogUtils;
import com.wellevex.platform.R;
import com.wellevex.platform.bi.BiParams;
import com.wellevex.platform.bi.BiEventReporter;

/**
 * 验证码验证
 */
public abstract class CaptchaVerifier {

    /**
     * Bound to the main looper, so the timeout runnable runs on the UI thread whichever thread
     * built the client.
     */
    private static Handler mainHandler = new Handler(Looper.getMainLooper());

    // 验证码API开关
    private static boolean captchaEnabled = true;

    /**
     * 设置验证码API开关
     * @param enabled true=启用验证码API，false=禁用（直接返回成功）
     */
    public static void setCaptchaEnabled(boolean enabled) {
        // Static, so the setting applies to every later verify call in the process until it is
        // changed again.
        captchaEnabled = enabled;
    }

    public static void verify(Context context, final Callback callback) {
        // 验证码API关闭时直接返回空token
        if (!captchaEnabled) {
            LogUtils.e("验证码请求关闭，直接返回空");
            callback.onSuccess("");
            return;
        }
        final WebView webView = new WebView(context);
        // Adds tracking to each outcome, with the error message attached on failure, then passes
        // the same token or message to the caller.
        Callback wrapCallback = new Callback() {
            @Override
            public void onSuccess(String token) {
                BiEventReporter.getInstance().logEvent("google_captcha_success");
                destroyLater(webView);
                callback.onSuccess(token);
            }

            @Override
            public void onFailure(String errorMessage) {
                BiEventReporter.getInstance().reportEvent("google_captcha_fail", BiParams.messageParams(errorMessage));
                destroyLater(webView);
                callback.onFailure(errorMessage);
            }
        };

        BiEventReporter.getInstance().logEvent("google_captcha");
        webView.getSettings().setJavaScriptEnabled(true);
        // The page URL is also given to the client so its error handlers can tell a failure of the
        // page itself from a failure of one of its sub-resources.
        String url = EnvApiManager.pointAtBackend("https://auth.accounts.example/account_v2/public/recaptcha");
        webView.setWebViewClient(new CaptchaWebViewClient(url, wrapCallback));
        webView.loadUrl(url);
        LogUtils.e("开始load code");
    }

    private static void destroyLater(final WebView webView) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                webView.destroy();
            }
        });
    }

    public interface Callback {
        void onSuccess(String token);

        void onFailure(String errorMessage);
    }

    private static class CaptchaWebViewClient extends WebViewClient {

        private boolean finished;
        private Callback callback;
        private String url;

        CaptchaWebViewClient(String url, Callback callback) {
            this.url = url;
            this.callback = callback;
            // The timer starts when the client is constructed, before loadUrl, so the 5000 ms
            // include page startup.
            mainHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (!finished) {
                        finished = true;
                        LogUtils.e("获取验证码超时");
                        CaptchaWebViewClient.this.callback.onFailure(ResourceProvider.getInstance().getString(R.string.wellevex_timeout));
                    }
                }
            }, 5000);
        }

        @Override
        public void onPageStarted(WebView webView, String s, Bitmap bitmap) {
            super.onPageStarted(webView, s, bitmap);
            LogUtils.e("开始获取验证码");
        }

        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            LogUtils.d("onReceivedError: " + error);
            // Only the main request ends the check; an error on, say, a script the page pulls in
            // has a different URL and is only logged.
            if (!finished && url.equals(request.getUrl().toString())) {
                finished = true;
                callback.onFailure("received error, " + error.getDescription());
            }
        }

        @Override
        public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
            LogUtils.d(request.getUrl() + "#onReceivedHttpError: " + errorResponse.getStatusCode());
            if (!finished && url.equals(request.getUrl().toString())) {
                finished = true;
                callback.onFailure("received http error, " + errorResponse.getStatusCode());
            }
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            // This local url shadows the field of the same name; the field is used only by the
            // error handlers.
            Uri url = request.getUrl();
            LogUtils.e("api > 21 shouldOverrideUrlLoading =" + url);
            // 页面通过 omnisdk:// 跳转回传验证码token
            if ("omnisdk".equals(url.getScheme())) {
                // Null when the redirect has no captcha-token parameter, and passed on as is.
                String token = url.getQueryParameter("captcha-token");
                LogUtils.d("api > 21, shouldOverrideUrlLoading token = " + token);
                if (!finished) {
                    finished = true;
                    callback.onSuccess(token);
                }
                // Returning true keeps the WebView from trying to load the custom scheme.
                return true;
            } else {
                return super.shouldOverrideUrlLoading(view, request);
            }
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            // Overload used on older API levels; it compares the failing URL string directly with
            // the page URL.
            if (!finished && url.equals(failingUrl)) {
                finished = true;
                callback.onFailure("received error, " + description);
            }
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            LogUtils.e("url = " + url);
            Uri uri = Uri.parse(url);
            // Same check as the request-based overload, for platform versions that call this
            // string variant; the parameter shadows the url field.
            if ("omnisdk".equals(uri.getScheme())) {
                String token = uri.getQueryParameter("captcha-token");
                LogUtils.d("shouldOverrideUrlLoading =>" + token);
                if (!finished) {
                    finished = true;
                    callback.onSuccess(token);
                }
                return true;
            }
            return super.shouldOverrideUrlLoading(view, url);
        }
    }
}
