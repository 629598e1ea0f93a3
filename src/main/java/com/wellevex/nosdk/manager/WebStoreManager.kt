/*
 * Handles incoming web-store authorization links. handleIntent accepts either an "omniwebstore"
 * link with path /auth or an https link on two fixed hosts whose last path segment is auth, and
 * handleAuthUri checks that the redirect_uri parameter is a web URL on a whitelisted domain. With
 * a logged-in user and SdkConfigHolder.price not 0, it shows a dialog: confirming opens the
 * redirect with an auth token and game id appended, and closing opens the redirect as is. Without
 * a user, the request is parked in the object fields, and resumeWebStoreAuth later shows it once,
 * provided it is no more than 180 seconds old.
 */
package com.wellevex.nosdk.manager

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.util.Patterns
import com.wellevex.common.utils.AppUtils
import com.wellevex.common.utils.LogUtils
import com.wellevex.nosdk.analytics.BiReporter
import com.wellevex.nosdk.analytics.EventParams
import com.wellevex.nosdk.config.GameConfig
import com.wellevex.nosdk.config.SdkConfigHolder
import com.wellevex.nosdk.data.AppDataStore
import com.wellevex.nosdk.view.dialog.WebStoreAuthDialog

/**
 * WebStore auth management class
 */
object WebStoreManager {
    /**
     * Prevents a second dialog while one is open; the dialog's dismiss listener clears it.
     */
    private var webStoreDialogShowing = false
    /**
     * Non-blank only while an auth request waits for the user to log in; blank means there is
     * nothing to resume.
     */
    private var pendingRedirectUri = ""
    private var authDialogTitle: String? = null
    /**
     * Meaningful only once a request is parked; handleAuthUri overwrites the initial value
     * whenever it sets pendingRedirectUri.
     */
    private var authStartTime = System.currentTimeMillis()

    /**
     * Links that match neither form are ignored without a report.
     */
    @JvmStatic
    fun handleIntent(activity: Activity?, intent: Intent?) {
        val uri = intent?.data
        LogUtils.d("WebStoreManager handle intent, scheme=${uri?.scheme}, path = ${uri?.path}")
        if (uri?.scheme == "omniwebstore") {
            if (uri.path == "/auth") {
                LogUtils.d("WebStoreManager auth login with scheme = $uri")
                handleAuthUri(activity, uri)
            }
        } else if (uri?.scheme == "https" &&
                (uri.host == "omniauth-pre.gamestudio.example" || uri.host == "omniauth.gamestudio.example") &&
                uri.lastPathSegment == "auth") {
            LogUtils.d("WebStoreManager auth login with appLink = $uri")
            handleAuthUri(activity, uri)
        }
    }

    @JvmStatic
    fun resumeWebStoreAuth(activity: Activity?) {
        // Example: a request parked at t=0 and resumed at 200 s gives duration 200 > 180, so it is
        // dropped and reported with result 2.
        if (pendingRedirectUri.isBlank()) return
        // A pending auth request expires after 180 seconds
        val duration = (System.currentTimeMillis() - authStartTime) / 1000
        if (duration > 180) {
            val params = EventParams.factory.typeResultParams("web_store", 2, duration.toString())
            BiReporter.logSdkEventDefault("auth_open_fail", params)
            LogUtils.d("WebStoreManager, The webStore auth is expired.")
            pendingRedirectUri = ""
            return
        }
        // The parked request is consumed before the switch check, so it is offered at most once
        // even when no dialog is shown.
        val currentPending = pendingRedirectUri
        pendingRedirectUri = ""
        val dialogTitle = authDialogTitle
        authDialogTitle = null
        if (SdkConfigHolder.price == 0) {
            LogUtils.d("WebStoreManager, the webStoreAuthSwitch is close.")
            return
        }
        showAuthDialog(activity, currentPending, dialogTitle)
    }

    /**
     * Failures are reported with result 3 for a redirect that is not a web URL and result 1 for
     * one outside the whitelist.
     */
    private fun handleAuthUri(activity: Activity?, data: Uri) {
        // Tracking point: start
        BiReporter.logSdkEventDefault("auth_act", EventParams.factory.typeParams("web_store"))
        LogUtils.d("WebStoreManager auth login.")
        val redirectUri = data.getQueryParameter("redirect_uri") ?: ""
        val isUrl = Patterns.WEB_URL.matcher(redirectUri).matches()
        if (!isUrl) {
            val params = EventParams.factory.typeResultParams("web_store", 3, redirectUri)
            // Tracking point: open failed
            BiReporter.logSdkEventDefault("auth_open_fail", params)
            return
        }
        if (!isRedirectInWhitelist(redirectUri)) {
            val params = EventParams.factory.typeResultParams("web_store", 1, redirectUri)
            // Tracking point: open failed
            BiReporter.logSdkEventDefault("auth_open_fail", params)
            LogUtils.d("WebStoreManager, The redirectUri domain is not in whitelist.")
            return
        }
        LogUtils.d("The redirectUri domain is in whitelist.")
        val webAuthTitle = data.getQueryParameter("web_auth_title")
        // Login is checked before the switch, so a request is parked even while the switch is off;
        // resumeWebStoreAuth checks the switch again.
        if (AppDataStore.getInstance().currentUser == null) {
            LogUtils.d("WebStoreManager, The user not login.Add the webStore auth flag in memory.")
            pendingRedirectUri = redirectUri
            // Each new request overwrites any parked one and restarts its 180-second window.
            authStartTime = System.currentTimeMillis()
            authDialogTitle = webAuthTitle
            return
        }
        if (SdkConfigHolder.price == 0) {
            LogUtils.d("WebStoreManager, the webStoreAuthSwitch is close.")
            return
        }
        showAuthDialog(activity, redirectUri, webAuthTitle)
    }

    /**
     * Returns true if the redirect host matches any whitelisted domain; a URL that fails to parse
     * leaves host empty, which never matches.
     */
    private fun isRedirectInWhitelist(url: String?): Boolean {
        var authed = false
        LogUtils.d("WebStoreManager, redirectUri = $url")
        if (url.isNullOrBlank()) return false
        var host = ""
        try {
            host = Uri.parse(url).host ?: ""
        } catch (e: Exception) {
            e.printStackTrace()
        }
        LogUtils.d("Host = $host")
        for (domain in GameConfig.webStoreAuthDomainWhitelist) {
            if (isHostInDomain(host, domain)) {
                authed = true
            }
        }
        return authed
    }

    /**
     * A domain starting with a dot matches by suffix only: ".shop.test" accepts "a.shop.test" but
     * not "shop.test". Otherwise the host must equal the domain or be a subdomain of it:
     * "shop.test" accepts "pay.shop.test" but not "myshop.test".
     */
    private fun isHostInDomain(host: String, domain: String): Boolean {
        if (host.isEmpty() || domain.isEmpty()) return false
        if (domain.startsWith(".")) return host.endsWith(domain, ignoreCase = true)
        return host.equals(domain, ignoreCase = true) || host.endsWith(".$domain", ignoreCase = true)
    }

    /**
     * Does nothing if the activity is gone or a dialog is already up, so repeated links do not
     * stack dialogs.
     */
    private fun showAuthDialog(activity: Activity?, redirectUri: String, title: String?) {
        if (activity == null || activity.isFinishing) {
            LogUtils.d("WebStoreManager, showAuthDialog fail, the activity is null or finish.")
            return
        }
        if (webStoreDialogShowing) {
            LogUtils.d("WebStoreManager, webStoreAuthDialog is showing.")
            return
        }
        BiReporter.logSdkEventNoParams("auth_open")
        // The dialog callbacks capture only this application context and the redirect, not the
        // activity.
        val appContext = activity.applicationContext
        val webStoreAuthDialog = WebStoreAuthDialog(
            activity,
            title,
            { authToken: String ->
                openAuthedUrl(
                    redirectUri,
                    appContext,
                    authToken
                )
            },
            { openCloseAuthUrl(appContext, redirectUri) }
        )
        webStoreAuthDialog.setOnDismissListener { webStoreDialogShowing = false }
        // Set before show, so a link arriving right after is turned away by the check above.
        webStoreDialogShowing = true
        webStoreAuthDialog.show()
    }

    /**
     * Appends the token with "?" or "&" depending on whether the redirect already has a query:
     * "r?x=1" becomes "r?x=1&access_token=…&game_id=…".
     */
    private fun openAuthedUrl(redirectUri: String, appContext: Context?, authToken: String) {
        val goToOutSideWebUri: String = if (redirectUri.contains("?")) {
            redirectUri + "&access_token=" + authToken + "&game_id=" + GameConfig.gameId
        } else {
            redirectUri + "?access_token=" + authToken + "&game_id=" + GameConfig.gameId
        }
        BiReporter.logSdkEventDefault("auth_suc", EventParams.factory.msgParams(redirectUri))
        AppUtils.goToOutsideWeb(appContext, goToOutSideWebUri)
    }

    private fun openCloseAuthUrl(appContext: Context?, redirectUri: String?) {
        BiReporter.logSdkEventNoParams("close_auth")

        // When the user closes the dialog, the redirect opens without a token.
        AppUtils.goToOutsideWeb(appContext, redirectUri)
    }
}
