/*
 * Signs the user in through the Android Credential Manager with Google ID options and hands the ID
 * token and profile fields to a LoginListener. login chooses between two flows: a Google ID
 * request, or a Sign in with Google request that is used after a logout. A TYPE_NO_CREDENTIAL
 * failure in the first flow retries with the second for the same listener. Each flow registers an
 * activity lifecycle callback and then launches a GlobalScope coroutine on Main. If the game
 * activity resumes while that job is still active, the login fails. notifySuccess and
 * notifyFailure unregister the callback and drop the listener and job, and BI events record the
 * start, success and failure of each attempt with the elapsed time.
 */
package com.wellevex.nosdk.channel.login.impl

import android.app.Activity
import android.app.Fragment
import androidx.credentials.CredentialManager
import androidx.credentials.CustomCredential
import androidx.credentials.GetCredentialRequest
import androidx.credentials.GetCredentialResponse
import androidx.credentials.exceptions.GetCredentialException
import com.google.android.libraries.identity.googleid.GetGoogleIdOption
import com.google.android.libraries.identity.googleid.GetSignInWithGoogleOption
import com.google.android.libraries.identity.googleid.GoogleIdTokenCredential
import com.google.android.libraries.identity.googleid.GoogleIdTokenParsingException
import com.wellevex.common.utils.LogUtils
import com.wellevex.nosdk.analytics.BiReporter
import com.wellevex.nosdk.analytics.EventParams
import com.wellevex.nosdk.channel.ChannelType
import com.wellevex.nosdk.channel.login.LoginChannel
import com.wellevex.nosdk.config.GameConfig
import com.wellevex.nosdk.data.AppDataStore
import com.wellevex.nosdk.utils.ActivityLifecycleAdapter
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

class CredentialLoginImpl(private val activity: Activity) : LoginChannel {

    /**
     * Captured once so the lifecycle callback, which sees every activity in the application,
     * reacts only to this activity resuming.
     */
    private val componentName = activity.componentName
    private var loginListener: LoginChannel.LoginListener? = null
    private var loginJob: Job? = null
    /**
     * Set by logout and consumed by the next login, which then takes the sign-in option flow
     * instead of the Google ID flow.
     */
    private var callLogout = false
    //Set while retrying with the sign-in option after no credential was found, so the resume check keeps the job
    private var loginWithNoCredentialFlag = false
    /**
     * Registered only while a login is in flight. A resume of the game activity while loginJob is
     * active is taken as the credential UI having closed without a result: the job is cancelled
     * and the listener gets 10004.
     */
    private val activityCallback = object : ActivityLifecycleAdapter() {
        override fun onActivityResumed(activity: Activity) {
            super.onActivityResumed(activity)
            if (componentName == activity.componentName) {
                LogUtils.d("Google login, gameActivity onResumed")
                if (loginJob?.isActive == true) {
                    if (loginWithNoCredentialFlag) {
                        // Only one resume is tolerated during the retry; if the job is still
                        // active on a later resume, the login fails.
                        loginWithNoCredentialFlag = false
                        LogUtils.d("Google login, the loginWithNoCredentialFlag is true, don't cancel job")
                    } else {
                        LogUtils.e("Google login exit unexpectedly")
                        val exitException = "Google login exit unexpectedly"
                        loginJob?.cancel(null)
                        notifyFailure(10004, exitException)
                    }
                }
            }
        }
    }


    /**
     * Every part of the login, including the resume match, uses the fragment's host activity.
     */
    constructor(fragment: Fragment): this(fragment.activity)

    private val credentialManager = CredentialManager.create(activity)

    /**
     * First-choice flow. Turning off the authorized-accounts filter offers every Google account on
     * the device, and auto-select lets the system pick a single eligible credential without
     * showing a chooser.
     */
    private fun loginWithGoogleId() {
        val loginStartTime = System.currentTimeMillis()
        val loginType = GoogleLoginType.TYPE_REQUEST_GOOGLE_ID
        BiReporter.logSdkEventDefault(
            "platform_login",
            EventParams.factory.channelCodeParams(
                ChannelType.LOGIN_GOOGLE_PLAY.channelId,
                loginType
            )
        )

        val signInWithGoogleOption = GetGoogleIdOption.Builder()
            .setFilterByAuthorizedAccounts(false)
            .setServerClientId(GameConfig.manifestConfig.googleWebClientId)
            .setAutoSelectEnabled(true)
            .build()

        val request: GetCredentialRequest = GetCredentialRequest.Builder()
            .addCredentialOption(signInWithGoogleOption)
            .build()

        // Registered before launching so that a resume during the credential UI is already
        // observed.
        activity.application.registerActivityLifecycleCallbacks(activityCallback)

        // The job is not tied to any lifecycle scope; it ends only on completion or when the
        // resume check cancels it. Launching on Main keeps listener calls on the main thread.
        loginJob = GlobalScope.launch(Dispatchers.Main) {
            try {
                val result = credentialManager.getCredential(
                    activity,
                    request
                )
                handleCredentialResponse(result, loginType, loginStartTime)
            } catch (e: GetCredentialException) {
                val errorMsg = "type:${e.type} error:${e.errorMessage}"
                LogUtils.d(errorMsg)

                BiReporter.logSdkEventDefault(
                    "platform_login_fail",
                    EventParams.factory.channelCodeTimeMsgParams(
                        ChannelType.LOGIN_GOOGLE_PLAY.channelId,
                        System.currentTimeMillis() - loginStartTime,
                        loginType,
                        errorMsg
                    )
                )

                // When no credential is found, this attempt is not reported as a failure. The job
                // reference is cleared and the callback unregistered, so loginWithSignInOption
                // starts clean with a new job, and the listener stays set to receive the retry's
                // result.
                if (e.type == "android.credentials.GetCredentialException.TYPE_NO_CREDENTIAL") {
                    loginWithNoCredentialFlag = true
                    loginJob = null
                    activity.application.unregisterActivityLifecycleCallbacks(activityCallback)
                    loginWithSignInOption(GoogleLoginType.TYPE_NO_CREDENTIAL)
                } else {
                    // Example: a cancellation by the user yields 10004; any other type, such as an
                    // interrupted request, yields 10005.
                    val code = if (e.type == "android.credentials.GetCredentialException.TYPE_USER_CANCELED") {
                        10004
                    } else {
                        10005
                    }
                    notifyFailure(code, errorMsg)
                }
            }
        }
    }

    /**
     * Fallback flow, used after a logout (type 1) or after no credential was found (type 3). A
     * failure here is reported directly and never retried.
     */
    private fun loginWithSignInOption(loginType: Int) {
        val loginStartTime = System.currentTimeMillis()
        BiReporter.logSdkEventDefault(
            "platform_login",
            EventParams.factory.channelCodeParams(
                ChannelType.LOGIN_GOOGLE_PLAY.channelId,
                loginType
            )
        )

        val signInWithGoogleOption = GetSignInWithGoogleOption
            .Builder(GameConfig.manifestConfig.googleWebClientId)
            .build()

        val request: GetCredentialRequest = GetCredentialRequest.Builder()
            .addCredentialOption(signInWithGoogleOption)
            .build()

        activity.application.registerActivityLifecycleCallbacks(activityCallback)

        loginJob = GlobalScope.launch(Dispatchers.Main) {
            try {
                val result = credentialManager.getCredential(
                    activity,
                    request
                )
                handleCredentialResponse(result, loginType, loginStartTime)
            } catch (e: GetCredentialException) {
                val errorMsg = "type:${e.type} error:${e.errorMessage}"
                LogUtils.d(errorMsg)

                // Uses the same code mapping as the first flow: the user-canceled type gives 10004
                // and all others give 10005.
                val code = if (e.type == "android.credentials.GetCredentialException.TYPE_USER_CANCELED") {
                    10004
                } else {
                    10005
                }
                notifyFailure(code, errorMsg)

                BiReporter.logSdkEventDefault(
                    "platform_login_fail",
                    EventParams.factory.channelCodeTimeMsgParams(
                        ChannelType.LOGIN_GOOGLE_PLAY.channelId,
                        System.currentTimeMillis() - loginStartTime,
                        loginType,
                        errorMsg
                    )
                )
            }
        }
    }

    /**
     * Succeeds only for a CustomCredential whose type is the Google ID token type and whose data
     * parses. Every other path reports 10005 and logs a failure event with the same elapsed-time
     * measure.
     */
    private fun handleCredentialResponse(result: GetCredentialResponse, loginType: Int, startTime: Long) {
        when (val credential = result.credential) {
            is CustomCredential -> {
                if (credential.type == GoogleIdTokenCredential.TYPE_GOOGLE_ID_TOKEN_CREDENTIAL) {
                    try {
                        val googleIdTokenCredential = GoogleIdTokenCredential
                            .createFrom(credential.data)

                        // The map uses fixed keys. user_id and both name parts are always empty
                        // strings; user_account takes the credential's id, and user_name takes a
                        // possibly null display name.
                        val userData = HashMap<String, String?>()
                        userData["token"] = googleIdTokenCredential.idToken
                        userData["user_id"] = ""
                        userData["user_first_name"] = ""
                        userData["user_last_name"] = ""
                        userData["user_account"] = googleIdTokenCredential.id
                        userData["user_name"] = googleIdTokenCredential.displayName
                        // String interpolation turns a null picture URI into the text "null"
                        // rather than leaving the value null.
                        userData["user_icon_url"] = "${googleIdTokenCredential.profilePictureUri}"
                        // The listener is notified before the success event is logged, so the
                        // event is still sent even though the listener has already been cleared.
                        notifySuccess(userData)

                        BiReporter.logSdkEventDefault(
                            "platform_login_success",
                            EventParams.factory.channelCodeTimeParams(
                                ChannelType.LOGIN_GOOGLE_PLAY.channelId,
                                System.currentTimeMillis() - startTime,
                                loginType
                            )
                        )
                    } catch (e: GoogleIdTokenParsingException) {
                        LogUtils.e("Received an invalid google id token response", e)
                        notifyFailure(10005, e.message)

                        BiReporter.logSdkEventDefault(
                            "platform_login_fail",
                            EventParams.factory.channelCodeTimeMsgParams(
                                ChannelType.LOGIN_GOOGLE_PLAY.channelId,
                                System.currentTimeMillis() - startTime,
                                loginType,
                                e.message
                            )
                        )
                    }
                } else {
                    // Catch any unrecognized custom credential type here.
                    LogUtils.e("Unexpected type of credential")
                    notifyFailure(10005, "Unexpected type of credential")

                    BiReporter.logSdkEventDefault(
                        "platform_login_fail",
                        EventParams.factory.channelCodeTimeMsgParams(
                            ChannelType.LOGIN_GOOGLE_PLAY.channelId,
                            System.currentTimeMillis() - startTime,
                            loginType,
                            "Unexpected type of credential"
                        )
                    )
                }
            }

            else -> {
                // Catch any unrecognized credential type here.
                LogUtils.e("Unexpected type of credential")
                notifyFailure(10005, "Unexpected type of credential")

                BiReporter.logSdkEventDefault(
                    "platform_login_fail",
                    EventParams.factory.channelCodeTimeMsgParams(
                        ChannelType.LOGIN_GOOGLE_PLAY.channelId,
                        System.currentTimeMillis() - startTime,
                        loginType,
                        "Unexpected type of credential"
                    )
                )
            }
        }
    }

    /**
     * Unregisters the callback first so that no later resume can raise a failure for a login that
     * has already succeeded. Clearing the listener and the job means any later notification for
     * this attempt reaches no one.
     */
    private fun notifySuccess(data: HashMap<String, String?>) {
        activity.application.unregisterActivityLifecycleCallbacks(activityCallback)
        loginListener?.onLoginSuccess(ChannelType.LOGIN_GOOGLE_PLAY, data)
        loginListener = null
        loginJob = null
    }

    private fun notifyFailure(code: Int, msg: String?) {
        activity.application.unregisterActivityLifecycleCallbacks(activityCallback)
        // A null message is passed as an empty string, so the listener always receives a non-null
        // message.
        loginListener?.onLoginFailed(ChannelType.LOGIN_GOOGLE_PLAY, code, msg ?: "")
        loginListener = null
        loginJob = null
    }

    /**
     * Always returns false, whatever the sign-in state.
     */
    override fun needsLogin(): Boolean {
        return false
    }

    /**
     * Resets the retry flag so that a stale value from an earlier attempt cannot suppress the
     * resume check. A logout recorded here or in AppDataStore leads to the sign-in option flow;
     * otherwise the Google ID flow runs.
     */
    override fun login(listener: LoginChannel.LoginListener?) {
        loginListener = listener
        loginWithNoCredentialFlag = false
        if (callLogout || AppDataStore.getInstance().isOmniLogout) {
            LogUtils.d("loginWithGoogleOption, callLogout=${callLogout}, logoutStatus=${AppDataStore.getInstance().isOmniLogout}")
            // Only the local flag is consumed here; the AppDataStore logout status is left as it
            // is.
            callLogout = false
            loginWithSignInOption(GoogleLoginType.TYPE_LOGOUT)
        } else {
            LogUtils.d("loginWithGoogleId")
            loginWithGoogleId()
        }
    }

    /**
     * Records the logout for the next login and answers the callback at once; no credential state
     * is cleared here.
     */
    override fun logout(listener: LoginChannel.LogoutCallback?) {
        callLogout = true
        listener?.onLogout()
    }

    companion object {
        /**
         * Login type values sent with the BI events: 1 after a logout, 2 for the first Google ID
         * request, and 3 for the retry after no credential was found.
         */
        private object GoogleLoginType {
            const val TYPE_REQUEST_GOOGLE_ID = 2
            const val TYPE_NO_CREDENTIAL = 3
            const val TYPE_LOGOUT = 1
        }
    }
}
