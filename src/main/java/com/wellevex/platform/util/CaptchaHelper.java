/*
 * Obtains a captcha token by loading a remote page in an off-screen WebView and waiting for that
 * page to navigate to a custom-scheme URL carrying the token. verify builds the WebView and wraps
 * the caller's callback, so each outcome is reported to BiEventReporter and the WebView is
 * destroyed afterwards. CaptchaWebViewClient turns page events into that callback. Success, a load
 * error on the page itself, or a five-second timeout each end the wait, and a static switch lets
 * callers bypass the whole check.
 */
package com.wellevex.platform.util;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.wellevex.common.utils.LogUtils;
import com.wellevex.platform.R;
import com.wellevex.platform.bi.BiEventReporter;
import com.wellevex.platform.bi.BiParams;

public abstract class CaptchaHelper {

    /**
     * Main-thread handler used both for the timeout and for deferred WebView destruction, so both
     * run on the UI thread.
     */
    private final static Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Applies to the whole process; when false, verify reports success at once without loading
     * anything.
     */
    private static boolean enabled = true;

    public static void setEnabled(boolean enabled) {
        CaptchaHelper.enabled = enabled;
    }

    /**
     * 主要用来校验谷歌提供的验证码
     *
     * @param context
     * @param callback
     */
    public static void verify(Context context, final CaptchaCallback callback) {
        // Bypass path: no WebView is created and the caller gets onSuccess with an empty string
        // synchronously.
        if (!enabled) {
            LogUtils.e("验证码请求关闭，直接返回空");
            callback.onSuccess("");
            return;
        }
        // Android requires a WebView to be created on its UI thread, so verify must be called
        // there.
        final WebView webView = new WebView(context);
        // Wrapper that the client talks to; it logs the result and schedules destruction of the
        // WebView before forwarding to the caller's callback.
        final CaptchaCallback callback1 = new CaptchaCallback() {

            @Override
            public void onFailure(String message) {
                BiEventReporter.getInstance().reportEvent("google_captcha_fail", BiParams.messageParams(message));
                destroyLater(webView);
                callback.onFailure(message);
            }

            @Override
            public void onSuccess(String literal) {
                BiEventReporter.getInstance().logEvent("google_captcha_success");
                destroyLater(webView);
                callback.onSuccess(literal);
            }
        };
        BiEventReporter.getInstance().logEvent("google_captcha");
        WebSettings webSettings = webView.getSettings();
        // The captcha page needs JavaScript to run and to trigger the redirect that carries the
        // token.
        webSettings.setJavaScriptEnabled(true);
        // The same URL is given to the client so its error handlers can tell failures of the page
        // itself from failures of resources the page loads.
        webView.setWebViewClient(new CaptchaWebViewClient("https://auth.captcha-host.example/account_v2/public/recaptcha", callback1));
        webView.loadUrl("https://auth.captcha-host.example/account_v2/public/recaptcha");
        LogUtils.e("开始load code");
    }

    private static class CaptchaWebViewClient extends WebViewClient {
        private String url;
        private CaptchaCallback callback;
        /**
         * Set once an outcome has been delivered; the timeout and the token handlers check it so
         * they stay silent after a result.
         */
        private boolean finished;

        CaptchaWebViewClient(String url, CaptchaCallback callback) {
            this.url = url;
            this.callback = callback;
            // The timeout starts when the client is built, just before loadUrl, and fires 5000 ms
            // later on the main thread only if nothing has finished yet.
            mainHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (!finished){
                        finished = true;
                        LogUtils.e("获取验证码超时");
                        CaptchaWebViewClient.this.callback.onFailure(ResourceProvider.getInstance().getString(R.string.wellevex_timeout));
                    }
                }
            }, 5000);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            LogUtils.e("开始获取验证码");
        }

        @Override
        public void onReceivedError(WebView view, WebResourceRequest request,
                                    WebResourceError error) {
            // Handled only on API 23 and above; older releases report through the four-argument
            // onReceivedError below.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
                LogUtils.d("onReceivedError: " + error);
                // Errors for images, scripts and other subresources are ignored; only a failure of
                // the captcha page URL ends the wait.
                if (url.equals(request.getUrl().toString())) {
                    finished = true;
                    callback.onFailure("received error, " + error.getDescription());
                }
            }
        }

        @Override
        public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
            LogUtils.d(request.getUrl() + "#onReceivedHttpError: " + errorResponse.getStatusCode());
            // Uses the same filter as above: an HTTP error status such as 404 fails verification
            // only when it comes from the captcha page request.
            if (url.equals(request.getUrl().toString())) {
                finished = true;
                callback.onFailure("received http error, " + errorResponse.getStatusCode());
            }
        }

        @TargetApi(Build.VERSION_CODES.LOLLIPOP)
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            Uri uri = request.getUrl();
            LogUtils.e("api > 21 shouldOverrideUrlLoading =" + uri);
            String schema = uri.getScheme();
            // A navigation to this custom scheme is how the page hands back its result; the token
            // comes from the captcha-token query parameter, which is null if the page left it out.
            if ("omnisdk".equals(schema)) {
                String token = uri.getQueryParameter("captcha-token");
                LogUtils.d("api > 21, shouldOverrideUrlLoading token = " + token);
                if (!finished) {
                    finished = true;
                    this.callback.onSuccess(token);
                }
                // Returning true keeps the WebView from trying to load the custom-scheme URL.
                return true;
            }
            return super.shouldOverrideUrlLoading(view, request);
        }

        /**
         * Older callback used before API 23; it compares the failing URL string with the captcha
         * page URL.
         */
        @Override
        public void onReceivedError(WebView view, int errorCode,
                                    String description, String failingUrl) {
            if (url.equals(failingUrl)) {
                finished = true;
                callback.onFailure("received error, " + description);
            }
        }

        /**
         * Older string-based version of the token hook, with the same logic as the request-based
         * one above.
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            LogUtils.e("url = " + url);
            Uri uri = Uri.parse(url);
            String schema = uri.getScheme();
            if ("omnisdk".equals(schema)) {
                String token = uri.getQueryParameter("captcha-token");
                LogUtils.d("shouldOverrideUrlLoading =>" + token);
                if (!finished) {
                    finished = true;
                    this.callback.onSuccess(token);
                }
                return true;
            }
            return super.shouldOverrideUrlLoading(view, url);
        }
    }

    /**
     * Destruction is posted rather than done inline, so the WebView is not torn down while it is
     * still inside the client callback that reported the result.
     */
    private static void destroyLater(final WebView webView) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                webView.destroy();
            }
        });
    }

    /**
     * Receives the single outcome of verify; onSuccess carries the token string.
     */
    public interface CaptchaCallback {

        void onFailure(String message);

        void onSuccess(String literal);
    }
}
