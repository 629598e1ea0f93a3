/*
 * Holds the base URLs of each backend service and swaps them as a group when setEnv picks an
 * environment. The fields start with the same values as the RELEASE branch, so before any setEnv
 * call the getters return those URLs and getCurrentEnv returns RELEASE. Every getter passes the
 * stored value through pointAtBackend on each read, so the "backend.url" redirect is applied at
 * read time and never written into the fields. setEnv overwrites all ten URLs, logs them, reports
 * them to DebugViewManager and only then records the new current environment.
 */
package com.wellevex.common.env

import com.wellevex.common.debugview.DebugViewManager
import com.wellevex.common.debugview.LogType
import com.wellevex.common.debugview.ToolsType
import com.wellevex.common.utils.LogUtils

object EnvApiManager {
    private var omniSdkBaseUrl = "https://sdk.platform.example"
    private var omniLogBaseUrl = "https://log.platform.example"
    private var mtcBaseUrl = "https://gate.platform.example"
    private var wellevexLoginBaseUrl = "https://auth.platform.example"
    private var pushBaseUrl = "https://push.platform.example"
    private var chatBaseUrl = "wss://chat-ws.platform.example"
    private var chatHttpsBaseUrl = "https://chat.platform.example"
    private var personalDataRequestUrl = "https://privacy.platform.example/#/"
    private var specialDataRequestUrl = "https://privacy-tw.game.example/"
    private var privacyRequestUrl = "https://privacy.platform.example/"
    private var currentEnv = Environment.RELEASE

    /**
     * The one setting of the stand-in backend: when the system property "backend.url" is set (by
     * the tests and the start example), a URL's host moves under that server, as the first part
     * of its path ("https://sdk.platform.example/v1" -> "http://127.0.0.1:port/sdk.platform.example/v1",
     * wss -> ws; a user part such as a Sentry DSN's key stays ahead of the server's host). Unset,
     * the URL stays as given.
     */
    @JvmStatic
    fun pointAtBackend(url: String): String {
        // The property is read on every call, so setting or clearing it takes effect on the next
        // getter call without calling setEnv again.
        val backend = System.getProperty("backend.url") ?: return url
        // Values without a scheme separator are not rewritten.
        if (!url.contains("://")) return url
        val (scheme, rest) = url.split("://", limit = 2)
        val user = rest.substringBefore('/').substringBefore('@', "").let { if (it.isEmpty()) "" else "$it@" }
        val server = if (scheme.startsWith("ws")) backend.replaceFirst("http", "ws") else backend
        return server.replaceFirst("://", "://$user") + "/" + rest.removePrefix(user)
    }

    @JvmStatic
    fun getCurrentEnv(): Environment {
        return currentEnv
    }

    @JvmStatic
    fun getOmniSdkBaseUrl(): String {
        return pointAtBackend(omniSdkBaseUrl)
    }

    @JvmStatic
    fun getOmniLogBaseUrl(): String {
        return pointAtBackend(omniLogBaseUrl)
    }

    @JvmStatic
    fun getMtcBaseUrl(): String {
        return pointAtBackend(mtcBaseUrl)
    }

    @JvmStatic
    fun getWellevexLoginBaseUrl(): String {
        return pointAtBackend(wellevexLoginBaseUrl)
    }

    @JvmStatic
    fun getPushBaseUrl(): String {
        return pointAtBackend(pushBaseUrl)
    }

    @JvmStatic
    fun getChatBaseUrl(): String {
        return pointAtBackend(chatBaseUrl)
    }

    @JvmStatic
    fun getChatHttpsBaseUrl(): String {
        return pointAtBackend(chatHttpsBaseUrl)
    }

    @JvmStatic
    fun getPersonalDataRequestUrl(): String {
        return pointAtBackend(personalDataRequestUrl)
    }

    @JvmStatic
    fun getSpecialDataRequestUrl(): String {
        return pointAtBackend(specialDataRequestUrl)
    }

    /**
     * The override is still routed through pointAtBackend when read, and any later setEnv call
     * with an environment other than UNKNOWN overwrites it.
     */
    @JvmStatic
    fun setSpecialDataRequestUrl(specialDataRequestUrl: String) {
        this.specialDataRequestUrl = specialDataRequestUrl
    }

    @JvmStatic
    fun getPrivacyRequestUrl(): String {
        return pointAtBackend(privacyRequestUrl)
    }

    /**
     * UNKNOWN leaves every URL as it was, but the values are still logged and currentEnv becomes
     * UNKNOWN.
     */
    fun setEnv(env: Environment) {
        when (env) {
            Environment.RELEASE -> {
                omniSdkBaseUrl = "https://sdk.platform.example"
                omniLogBaseUrl = "https://log.platform.example"
                mtcBaseUrl = "https://gate.platform.example"
                wellevexLoginBaseUrl = "https://auth.platform.example"
                pushBaseUrl = "https://push.platform.example"
                chatBaseUrl = "wss://chat-ws.platform.example"
                chatHttpsBaseUrl = "https://chat.platform.example"
                personalDataRequestUrl = "https://privacy.platform.example/#/"
                specialDataRequestUrl = "https://privacy-tw.game.example/"
                privacyRequestUrl = "https://privacy.platform.example/"
            }
            Environment.PREVIEW -> {
                omniSdkBaseUrl = "https://sdk-pre.platform.example"
                omniLogBaseUrl = "https://log.office.platform.example"
                mtcBaseUrl = "https://gate-pre.platform.example"
                wellevexLoginBaseUrl = "https://auth-dev.platform.example"
                pushBaseUrl = "https://push-pre.platform.example"
                chatBaseUrl = "wss://chat-ws-pre.platform.example"
                chatHttpsBaseUrl = "https://chat-pre.platform.example"
                personalDataRequestUrl = "https://privacy-pre.platform.example/#/"
                specialDataRequestUrl = "https://privacy-tw-pre.game.example/"
                privacyRequestUrl = "https://privacy-pre.platform.example/"
            }
            Environment.TEST -> {
                omniSdkBaseUrl = "https://sdk.office.platform.example"
                omniLogBaseUrl = "https://log.office.platform.example"
                mtcBaseUrl = "https://gate.office.platform.example"
                wellevexLoginBaseUrl = "https://auth-dev.platform.example"
                pushBaseUrl = "https://push.office.platform.example"
                chatBaseUrl = "wss://chat-ws.office.platform.example"
                chatHttpsBaseUrl = "https://chat.office.platform.example"
                personalDataRequestUrl = "https://privacy.office.platform.example/#/"
                specialDataRequestUrl = "https://privacy-tw.office.platform.example/"
                privacyRequestUrl = "https://privacy.platform.example/"
            }
            Environment.QA1 -> {
                omniSdkBaseUrl = "https://sdk-qa1.platform.example"
                omniLogBaseUrl = "https://log.office.platform.example"
                mtcBaseUrl = "https://gate-qa1.platform.example"
                wellevexLoginBaseUrl = "https://auth-qa.platform.example"
                pushBaseUrl = "https://push-qa1.platform.example"
                chatBaseUrl = "wss://chat-ws-qa1.platform.example"
                chatHttpsBaseUrl = "https://chat-qa1.platform.example"
                personalDataRequestUrl = "https://privacy-qa1.platform.example/#/"
                specialDataRequestUrl = "https://privacy-tw.office.platform.example/"
                privacyRequestUrl = "https://privacy.platform.example/"
            }
            Environment.UNKNOWN -> {
            }
        }
        // Written at error level through LogUtils.
        LogUtils.e("设置Api环境")
        val envLog = when (env) {
            Environment.RELEASE -> "正式"
            Environment.PREVIEW -> "预发"
            Environment.TEST -> "测试"
            Environment.QA1 -> "QA1"
            else -> "未知"
        }
        // The log shows the stored values, not the pointAtBackend results the getters return.
        val urlLog = "OmniSdkBaseUrl = $omniSdkBaseUrl\n" +
                "OmniLogBaseUrl = $omniLogBaseUrl\n" +
                "WellevexBaseUrl = $wellevexLoginBaseUrl\n" +
                "MtcBaseUrl = $mtcBaseUrl\n" +
                "PushBaseUrl = $pushBaseUrl\n" +
                "ChatBaseUrl = $chatBaseUrl\n" +
                "ChatHttpsBaseUrl = $chatHttpsBaseUrl\n" +
                "PersonalDataRequestUrl = $personalDataRequestUrl\n" +
                "SpecialPersonalDataRequestUrl = $specialDataRequestUrl\n" +
                "PrivacyRequestUrl = $privacyRequestUrl \n" +
                "env = $envLog"
        LogUtils.e(urlLog)
        DebugViewManager.logIgnoreInit(
            LogType.CHECK_TOOL,
            ToolsType.ENV_URL,
            urlLog
        )
        DebugViewManager.logIgnoreInit(
            LogType.CHECK_TOOL,
            ToolsType.ENV,
            envLog
        )
        // The ordinal is passed, so reordering Environment changes the number DebugViewManager
        // receives.
        DebugViewManager.changeEnv(env.ordinal)
        currentEnv = env;
    }
}
