/*
 * Wraps Google Play Games Services for sign-in, achievement unlocking, step uploads, queries and
 * display, player lookup, and saving or loading game data through the backend using a recall
 * session id. Each public method that takes an Activity checks that the Play Games classes are
 * present before any Play Games call, and most then go through ensureAuthenticated. That method
 * hands a Boolean to a matching *AfterAuth method, which calls the right client and passes its
 * Task to an on* handler that builds the callback result, mostly JSON strings made by
 * ResponseFormatter. The only shared mutable state belongs to the achievements screen:
 * achievementShowing, achievementCloseCallback and a reused delegateFragment. Step uploads run in
 * a coroutine on the IO dispatcher, with at most three requests in flight.
 */
package com.wellevex.nosdk.manager

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import com.alibaba.fastjson.JSON
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailability
import com.google.android.gms.games.AchievementsClient
import com.google.android.gms.games.AnnotatedData
import com.google.android.gms.games.AuthenticationResult
import com.google.android.gms.games.PlayGames
import com.google.android.gms.games.PlayGamesSdk
import com.google.android.gms.games.Player
import com.google.android.gms.games.RecallAccess
import com.google.android.gms.games.achievement.Achievement
import com.google.android.gms.games.achievement.AchievementBuffer
import com.google.android.gms.tasks.Task
import com.wellevex.common.tool.DelegateFragment
import com.wellevex.common.utils.ClassCheckUtils
import com.wellevex.common.utils.LogUtils
import com.wellevex.common.utils.ThreadHelper
import com.wellevex.nosdk.bean.AchievementProgress
import com.wellevex.nosdk.bean.ApiResult
import com.wellevex.nosdk.bean.GooglePlayGamesAchievementStep
import com.wellevex.nosdk.bean.GooglePlayGamesPlayerInfo
import com.wellevex.nosdk.bean.User
import com.wellevex.nosdk.callback.OnSdkCallback
import com.wellevex.nosdk.callback.OnSdkSingleCallback
import com.wellevex.nosdk.data.AppDataStore
import com.wellevex.nosdk.net.SdkApi
import com.wellevex.nosdk.utils.ResponseFormatter
import com.wellevex.nosdk.utils.SafeResumer
import com.safedk.android.utils.Logger
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Semaphore
import kotlinx.coroutines.sync.withPermit
import org.json.JSONObject
import kotlin.coroutines.suspendCoroutine

/**
 * The singleton keeps a DelegateFragment in a field across calls, and that is what this lint
 * suppression covers.
 */
@SuppressLint("StaticFieldLeak")
object GooglePlayGamesManager {

    /**
     * Set when the achievements screen is about to be launched. It is called once with the
     * activity resultCode for request 50001 and then cleared.
     */
    private var achievementCloseCallback: OnSdkSingleCallback<Int>? = null
    /**
     * Created on the first launch and reused afterwards. Its result listener captures this same
     * instance, so removing it from its manager after a result lets the next launch add it again.
     */
    private var delegateFragment: DelegateFragment? = null
    /**
     * Guards against overlapping showAchievements calls. It is true from the moment a request is
     * accepted.
     */
    private var achievementShowing = false

    /**
     * Evaluated once, when the object is first used. When false, every entry point reports code
     * 40000, a failure response or a false result without touching any Play Games type, and
     * initPlayGames only logs.
     */
    private val playGamesAvailable: Boolean = ClassCheckUtils
        .classIsExist("com.google.android.gms.games.PlayGames")

    /**
     * Runs the interactive sign-in flow. It fails fast with 40000 when the classes are missing, or
     * with 10003 plus the status code when Play services are not usable. Otherwise
     * onSignInComplete reports the outcome.
     */
    @JvmStatic
    fun signIn(activity: Activity, sdkCallback: OnSdkCallback<Boolean>) {
        if (!playGamesAvailable) {
            sdkCallback.onFailed(40000, "Google games sdk not exist.")
            return
        }
        // The result is a ConnectionResult code. Any value other than SUCCESS is put into the
        // failure message as is.
        val status = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(activity)
        LogUtils.d("isGooglePlayServicesAvailable = $status")
        if (status != ConnectionResult.SUCCESS) {
            sdkCallback.onFailed(
                10003,
                "GooglePlayService is not available, code=$status"
            )
            return
        }
        val gamesSignInClient = PlayGames.getGamesSignInClient(activity)
        gamesSignInClient.signIn().addOnCompleteListener { task: Task<AuthenticationResult> ->
            onSignInComplete(sdkCallback, task)
        }
    }

    /**
     * Checks run in this order: parse, non-empty, all ids non-blank, SDK presence, authentication.
     * Malformed input therefore gets 10000 even when Play Games is missing.
     */
    @JvmStatic
    fun uploadAchievements(
        activity: Activity,
        paramJsonArray: String?,
        sdkCallback: OnSdkSingleCallback<String>
    ) {
        LogUtils.d("GooglePlayGamesManager, uploadAchievement => $paramJsonArray")
        // A parse exception is caught and turned into null, which then takes the same rejection
        // path as an empty array.
        val list: List<GooglePlayGamesAchievementStep>? = try {
            JSON.parseArray(
                paramJsonArray,
                GooglePlayGamesAchievementStep::class.java
            )
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
        if (list.isNullOrEmpty()) {
            sdkCallback.onCallback(
                ResponseFormatter.buildIdsResponse(
                    false,
                    emptyList(),
                    10000,
                    "AchievementsParams is illegal or empty"
                )
            )
            return
        }
        var allHasIds = true
        // One blank id rejects the whole batch, and the response lists no ids. For example, two
        // steps where one has achievementId "" return 10000 "AchievementId is null" and upload
        // nothing.
        list.forEach { if (it.achievementId.isBlank()) allHasIds = false }
        if (!allHasIds) {
            sdkCallback.onCallback(
                ResponseFormatter.buildIdsResponse(
                    false,
                    emptyList(),
                    10000,
                    "AchievementId is null"
                )
            )
            return
        }
        if (!playGamesAvailable) {
            sdkCallback.onCallback(
                ResponseFormatter.buildIdsResponse(
                    false,
                    emptyList(),
                    40000,
                    "Google games sdk not exist."
                )
            )
            return
        }
        // The lambda runs from the Task completion listener, after the asynchronous authentication
        // check.
        ensureAuthenticated(activity) { authenticated: Boolean ->
            uploadAchievementsAfterAuth(list, sdkCallback, activity, authenticated)
        }
    }

    @JvmStatic
    fun initPlayGames(context: Context) {
        if (!playGamesAvailable) {
            LogUtils.d("GooglePlayGamesManager, Ignore init PlayGamesSdk.initialize")
            return
        }
        LogUtils.d("GooglePlayGamesManager, PlayGamesSdk.initialize")
        // Initialization is posted to the UI thread, so this method returns before
        // PlayGamesSdk.initialize has run.
        ThreadHelper.postUIThread { initPlayGamesSdk(context) }
    }

    private fun initPlayGamesSdk(context: Context) {
        PlayGamesSdk.initialize(context)
    }

    /**
     * Has the same preconditions and error codes as signIn, but uses isAuthenticated, which checks
     * the current state instead of starting the sign-in flow.
     */
    @JvmStatic
    fun checkAuthenticated(activity: Activity, sdkCallback: OnSdkCallback<Boolean>) {
        if (!playGamesAvailable) {
            sdkCallback.onFailed(40000, "Google games sdk not exist.")
            return
        }
        val status = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(activity)
        LogUtils.d("isGooglePlayServicesAvailable = $status")
        if (status != ConnectionResult.SUCCESS) {
            sdkCallback.onFailed(
                10003,
                "GooglePlayService is not available, code=$status"
            )
            return
        }
        val gamesSignInClient = PlayGames.getGamesSignInClient(activity)
        gamesSignInClient.isAuthenticated().addOnCompleteListener { task: Task<AuthenticationResult> ->
            onAuthenticatedChecked(sdkCallback, task)
        }
    }

    /** 检查 Google Play Games 是否已登录，结果通过 callback 返回 */
    private fun ensureAuthenticated(activity: Activity, callback: (Boolean) -> Unit) {
        if (!playGamesAvailable) {
            callback(false)
            return
        }
        // Unlike the public checks, a missing SDK, unusable Play services and a failed Task all
        // collapse to false here. Each *AfterAuth caller then reports them all as 10011 "Auth
        // Google Games first."
        val status = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(activity)
        if (status != ConnectionResult.SUCCESS) {
            LogUtils.d("GooglePlayService is not available, code=$status")
            callback(false)
            return
        }
        val gamesSignInClient = PlayGames.getGamesSignInClient(activity)
        gamesSignInClient.isAuthenticated().addOnCompleteListener { task: Task<AuthenticationResult> ->
            onAuthResult(callback, task)
        }
    }

    /**
     * A failed Task gives 10003 with the exception message, which reads "null" when no exception
     * is attached. A successful Task can still carry isAuthenticated false, and that is reported
     * as onSuccess(false), not as a failure.
     */
    private fun onSignInComplete(callback: OnSdkCallback<Boolean>, task: Task<AuthenticationResult>) {
        if (!task.isSuccessful) {
            val e = task.exception
            callback.onFailed(10003, "games callback fail: ${e?.message}")
            return
        }
        val isAuthenticated = task.result.isAuthenticated
        callback.onSuccess(isAuthenticated)
    }

    /**
     * Uses the same mapping as onSignInComplete, so a check and a sign-in report results in the
     * same shape.
     */
    private fun onAuthenticatedChecked(callback: OnSdkCallback<Boolean>, task: Task<AuthenticationResult>) {
        if (!task.isSuccessful) {
            val e = task.exception
            callback.onFailed(10003, "games callback fail: ${e?.message}")
            return
        }
        val isAuthenticated = task.result.isAuthenticated
        callback.onSuccess(isAuthenticated)
    }

    /**
     * Used only by ensureAuthenticated. The failure reason is dropped and only the Boolean goes
     * on.
     */
    private fun onAuthResult(callback: (Boolean) -> Unit, task: Task<AuthenticationResult>) {
        if (!task.isSuccessful) {
            callback(false)
            return
        }
        callback(task.result.isAuthenticated)
    }

    @JvmStatic
    fun unlockAchievement(
        activity: Activity,
        achievementId: String?,
        sdkCallback: OnSdkSingleCallback<String>
    ) {
        LogUtils.d("GooglePlayGamesManager, unlockAchievement => $achievementId")
        // Null, empty or whitespace-only ids such as "  " are rejected with 10000 before the SDK
        // presence check.
        if (achievementId.isNullOrBlank()) {
            sdkCallback.onCallback(
                ResponseFormatter.buildIdsResponse(
                    false,
                    emptyList(),
                    10000,
                    "AchievementID is null."
                )
            )
            return
        }
        if (!playGamesAvailable) {
            sdkCallback.onCallback(
                ResponseFormatter.buildIdsResponse(
                    false,
                    emptyList(),
                    40000,
                    "Google games sdk not exist."
                )
            )
            return
        }
        // achievementId is smart-cast to non-null inside the lambda because the blank check above
        // returned on null.
        ensureAuthenticated(activity) { authenticated: Boolean ->
            unlockAchievementAfterAuth(sdkCallback, achievementId, activity, authenticated)
        }
    }

    private fun unlockAchievementAfterAuth(
        callback: OnSdkSingleCallback<String>,
        achievementId: String,
        activity: Activity,
        authenticated: Boolean
    ) {
        // Unlike the validation failures, the authentication failure echoes the requested id in
        // the ids list.
        if (!authenticated) {
            callback.onCallback(
                ResponseFormatter.buildIdsResponse(
                    false, listOf(achievementId),
                    10011, "Auth Google Games first."
                )
            )
            return
        }
        val achievementsClient = PlayGames.getAchievementsClient(activity)
        // The unlockImmediate Task completes after the request round trip, so its outcome is what
        // onUnlockComplete reports.
        achievementsClient.unlockImmediate(achievementId)
            .addOnCompleteListener { task: Task<Void?> ->
                onUnlockComplete(
                    callback,
                    achievementId,
                    task
                )
            }
    }

    private fun onUnlockComplete(
        callback: OnSdkSingleCallback<String>,
        achievementId: String,
        task: Task<Void?>
    ) {
        if (!task.isSuccessful) {
            val ids = listOf(achievementId)
            callback.onCallback(
                ResponseFormatter.buildIdsResponse(
                    false,
                    ids,
                    10003,
                    "unlock fail: ${task.exception?.message}"
                )
            )
            return
        }
        // The success response carries no ids. Only failures list the affected achievement.
        callback.onCallback(ResponseFormatter.buildIdsResponse(true))
    }

    /**
     * Runs checks in this order: empty data, more than 2048 characters, no logged-in SDK user,
     * missing SDK, then authentication. Each failure is reported as a null-data error response.
     */
    @JvmStatic
    fun saveGameData(
        activity: Activity,
        gameData: String?,
        sdkCallback: OnSdkSingleCallback<String>
    ) {
        LogUtils.d("GooglePlayGamesManager, saveGameDataWithRecallAPI => gameData=$gameData")
        if (gameData.isNullOrEmpty()) {
            sdkCallback.onCallback(
                ResponseFormatter.buildNullDataErrorResponse(
                    10000,
                    "GameData is null."
                )
            )
            return
        }
        // This compares UTF-16 character count, not bytes. Exactly 2048 characters passes and 2049
        // is rejected with 10000.
        if (gameData.length > 2048) {
            sdkCallback.onCallback(
                ResponseFormatter.buildNullDataErrorResponse(
                    10000,
                    "GameData is too long"
                )
            )
            return
        }
        // The user read here is captured and passed through to the server call and the response. A
        // later change of the current user does not affect this save.
        val loginUser = AppDataStore.getInstance().currentUser
        if (loginUser == null) {
            sdkCallback.onCallback(
                ResponseFormatter.buildNullDataErrorResponse(
                    10011,
                    "Login sdk first"
                )
            )
            return
        }
        if (!playGamesAvailable) {
            sdkCallback.onCallback(
                ResponseFormatter.buildNullDataErrorResponse(
                    40000,
                    "Google games sdk not exist."
                )
            )
            return
        }
        ensureAuthenticated(activity) { authenticated: Boolean ->
            requestRecallAccessAfterAuth(sdkCallback, activity, loginUser, gameData, authenticated)
        }
    }

    private fun requestRecallAccessAfterAuth(
        callback: OnSdkSingleCallback<String>,
        activity: Activity,
        loginUser: User,
        gameData: String,
        authenticated: Boolean
    ) {
        // Authentication failure maps to 10011 with a null-data response, matching the other early
        // exits of saveGameData.
        if (!authenticated) {
            callback.onCallback(
                ResponseFormatter.buildNullDataErrorResponse(
                    10011,
                    "Auth Google Games first."
                )
            )
            return
        }
        // Recall access gives the session id that the server needs to tie the saved data to this
        // Play Games player.
        val recallClient = PlayGames.getRecallClient(activity)
        recallClient.requestRecallAccess()
            .addOnCompleteListener { task: Task<RecallAccess> ->
                onRecallAccessForSave(
                    callback,
                    loginUser,
                    gameData,
                    task
                )
            }
    }

    private fun onRecallAccessForSave(
        callback: OnSdkSingleCallback<String>,
        loginUser: User,
        gameData: String,
        task: Task<RecallAccess>
    ) {
        if (!task.isSuccessful) {
            val msg = "requestRecallAccess sessionId fail: ${task.exception?.message}"
            callback.onCallback(
                ResponseFormatter.buildNullDataErrorResponse(
                    10003,
                    msg
                )
            )
            return
        }
        // The session id, the captured user and the raw gameData string are sent together to
        // SdkApi.saveGameData.
        val sessionId = task.result.sessionId
        SdkApi.saveGameData(loginUser, sessionId, gameData, object : SdkApi.ApiCallback {
            override fun onSuccess2(data: JSONObject?) {
                // A missing key yields "" through optString, and a null data object also yields
                // "". The token is returned with the captured user's accountId, not an id from the
                // server reply.
                val recallToken = data?.optString("recallToken") ?: ""
                val accountId = loginUser.accountId
                callback.onCallback(ResponseFormatter.buildRecallTokenResponse(recallToken, accountId))
            }

            // A null server message is replaced by a fixed text so the response always has a
            // message.
            override fun onFailure(code: Int, msg: String?) {
                callback.onCallback(
                    ResponseFormatter.buildNullDataErrorResponse(
                        code,
                        msg ?: "call server api failed"
                    )
                )
            }
        })
    }

    /**
     * Checks only for SDK presence before authentication. Unlike signIn, a Play services problem
     * surfaces as the 10011 authentication failure.
     */
    @JvmStatic
    fun getPlayerInfo(activity: Activity, sdkCallback: OnSdkCallback<GooglePlayGamesPlayerInfo>) {
        if (!playGamesAvailable) {
            sdkCallback.onFailed(40000, "Google games sdk not exist.")
            return
        }
        ensureAuthenticated(activity) { authenticated: Boolean ->
            fetchCurrentPlayer(sdkCallback, activity, authenticated)
        }
    }

    private fun fetchCurrentPlayer(
        callback: OnSdkCallback<GooglePlayGamesPlayerInfo>,
        activity: Activity,
        authenticated: Boolean
    ) {
        if (!authenticated) {
            callback.onFailed(
                10011,
                "Auth Google Games first."
            )
            return
        }
        val playersClient = PlayGames.getPlayersClient(activity)
        playersClient.currentPlayer.addOnCompleteListener { task: Task<Player> ->
            onPlayerLoaded(callback, task)
        }
    }

    /**
     * A failed load gives 10003. On success the bean carries the full Player object plus its id
     * and display name copied into their own fields.
     */
    private fun onPlayerLoaded(callback: OnSdkCallback<GooglePlayGamesPlayerInfo>, task: Task<Player>) {
        if (!task.isSuccessful) {
            val e = task.exception
            callback.onFailed(10003, "games callback fail: ${e?.message}")
            return
        }
        val player = task.result
        val bean = GooglePlayGamesPlayerInfo()
        bean.player = player
        bean.playerId = player.playerId
        bean.displayName = player.displayName
        callback.onSuccess(bean)
    }

    /**
     * A null or empty achievementId returns every achievement. Any other value returns at most
     * that one, or an empty list when nothing matches.
     */
    @JvmStatic
    fun queryAchievementInfo(
        activity: Activity,
        achievementId: String?,
        sdkCallback: OnSdkSingleCallback<String>
    ) {
        LogUtils.d("GooglePlayGamesManager, queryAchievementInfo => achievementId=$achievementId")
        if (!playGamesAvailable) {
            sdkCallback.onCallback(
                ResponseFormatter.buildAchievementResponse(
                    null,
                    40000,
                    "Google games sdk not exist."
                )
            )
            return
        }
        ensureAuthenticated(activity) { authenticated: Boolean ->
            queryAchievementInfoAfterAuth(sdkCallback, activity, achievementId, authenticated)
        }
    }

    private fun queryAchievementInfoAfterAuth(
        callback: OnSdkSingleCallback<String>,
        activity: Activity,
        achievementId: String?,
        authenticated: Boolean
    ) {
        if (!authenticated) {
            callback.onCallback(
                ResponseFormatter.buildAchievementResponse(
                    null,
                    10011,
                    "Auth Google Games first."
                )
            )
            return
        }
        val achievementsClient = PlayGames.getAchievementsClient(activity)
        // The true argument asks for a forced reload from the server instead of cached data.
        achievementsClient.load(true)
            .addOnCompleteListener { task: Task<AnnotatedData<AchievementBuffer>?> ->
                onAchievementQueried(callback, achievementId, task)
            }
    }

    private fun onAchievementQueried(
        callback: OnSdkSingleCallback<String>,
        achievementId: String?,
        task: Task<AnnotatedData<AchievementBuffer>?>
    ) {
        if (!task.isSuccessful) {
            val e = task.exception
            callback.onCallback(
                ResponseFormatter.buildAchievementResponse(
                    null,
                    10003,
                    "Query achievement failed: ${e?.message}"
                )
            )
            return
        }
        // A successful Task with no data or no buffer is answered as a successful empty list, not
        // as an error.
        val result = task.result
        val buffer = result?.get()
        if (buffer == null) {
            callback.onCallback(ResponseFormatter.buildAchievementResponse(emptyList()))
            return
        }
        val list = ArrayList<AchievementProgress>()
        if (achievementId.isNullOrEmpty()) {
            // For an incremental achievement with 10 total steps and 3 done, totalProgress becomes
            // 10 and currentProgress 3. Any other type gets -1 for both.
            for (achievement in buffer) {
                LogUtils.d("Achievement = ${achievement.achievementId}, name=${achievement.name}, ${achievement.state}")
                val bean = AchievementProgress().apply {
                    this.achievementId = achievement.achievementId
                    this.type = achievement.type
                    this.unlockState = achievement.state
                    if (achievement.type == Achievement.TYPE_INCREMENTAL) {
                        this.totalProgress = achievement.totalSteps
                        this.currentProgress = achievement.currentSteps
                    } else {
                        this.totalProgress = -1
                        this.currentProgress = -1
                    }
                    this.lastUpdatedTimestamp = achievement.lastUpdatedTimestamp
                }
                list.add(bean)
            }
        } else {
            // The loop does not stop at a match, so if ids repeated, the last match would win. An
            // unknown id gives an empty list with no error code.
            var target: Achievement? = null
            for (achievement in buffer) {
                if (achievementId == achievement.achievementId) {
                    target = achievement
                }
            }
            if (target != null) {
                LogUtils.d("Achievement = ${target.achievementId}, name=${target.name}, ${target.state}")
                val bean = AchievementProgress().apply {
                    this.achievementId = target.achievementId
                    this.type = target.type
                    this.unlockState = target.state
                    if (target.type == Achievement.TYPE_INCREMENTAL) {
                        this.totalProgress = target.totalSteps
                        this.currentProgress = target.currentSteps
                    } else {
                        this.totalProgress = -1
                        this.currentProgress = -1
                    }
                    this.lastUpdatedTimestamp = target.lastUpdatedTimestamp
                }
                list.add(bean)
            }
        }
        // The buffer is released only after every needed value has been copied into
        // AchievementProgress beans, so the response never touches buffer-backed Achievement
        // objects.
        buffer.release()
        callback.onCallback(ResponseFormatter.buildAchievementResponse(list))
    }

    @JvmStatic
    fun showAchievements(
        activity: Activity,
        callback: OnSdkCallback<Boolean>,
        closeAchievementListener: OnSdkSingleCallback<Int>
    ) {
        if (!playGamesAvailable) {
            callback.onFailed(40000, "Google games sdk not exist.")
            return
        }
        // A second call while the screen is marked as showing fails at once with 10003 and does
        // not replace the stored close listener.
        if (achievementShowing) {
            callback.onFailed(10003, "Achievement is showing.")
            return
        }
        achievementShowing = true
        ensureAuthenticated(activity) { authenticated: Boolean ->
            showAchievementsAfterAuth(callback, closeAchievementListener, activity, authenticated)
        }
    }

    private fun showAchievementsAfterAuth(
        callback: OnSdkCallback<Boolean>,
        closeListener: OnSdkSingleCallback<Int>,
        activity: Activity,
        authenticated: Boolean
    ) {
        if (!authenticated) {
            achievementShowing = false
            callback.onFailed(
                10011,
                "Auth Google Games first."
            )
            return
        }
        // The flag is set before authentication is checked. It is cleared only by an auth failure,
        // an intent failure or the 50001 activity result, and it blocks a second show call above.
        achievementShowing = true
        // The close listener is stored before the intent is requested, so
        // onAchievementsActivityResult can reach it later. Any earlier listener is overwritten.
        achievementCloseCallback = closeListener
        val achievementsClient = PlayGames.getAchievementsClient(activity)
        achievementsClient.achievementsIntent
            .addOnCompleteListener { task: Task<Intent?> ->
                onShowAchievementsIntent(callback, activity, task)
            }
    }

    private fun onShowAchievementsIntent(
        callback: OnSdkCallback<Boolean>,
        activity: Activity,
        task: Task<Intent?>
    ) {
        // A failure to get the intent clears the showing flag, so a later call can try again.
        if (!task.isSuccessful) {
            achievementShowing = false
            val e = task.exception
            callback.onFailed(10003, "show achievement failed: ${e?.message}")
            return
        }
        // The fragment transaction and the activity launch are moved onto the UI thread instead of
        // running on the Task listener's thread.
        ThreadHelper.postUIThread { launchAchievementsIntent(activity, task, callback) }
    }

    private fun launchAchievementsIntent(
        activity: Activity,
        task: Task<Intent?>,
        callback: OnSdkCallback<Boolean>
    ) {
        if (delegateFragment == null) {
            val fragment = DelegateFragment()
            // The listener closes over the same fragment stored in delegateFragment, so results
            // always come back through that one instance.
            fragment.setOnActivityResultListener { requestCode, resultCode, data ->
                onAchievementsActivityResult(fragment, requestCode, resultCode, data)
            }
            delegateFragment = fragment
        }
        val currentFragment = delegateFragment
        // This uses the platform android.app FragmentManager. executePendingTransactions makes the
        // add complete now, so the fragment is attached before startActivityForResult is called on
        // it.
        if (!currentFragment!!.isAdded) {
            val fm = activity.fragmentManager
            fm.beginTransaction().add(currentFragment, "GooglePlayGamesManager").commitAllowingStateLoss()
            fm.executePendingTransactions()
        }
        // If the Task's intent is null, startActivityForResultLogged launches nothing, and
        // onSuccess(true) is still reported on the next line.
        delegateFragment?.let { startActivityForResultLogged(it, task.result, 50001) }
        callback.onSuccess(true)
    }

    private fun onAchievementsActivityResult(
        fragment: DelegateFragment,
        requestCode: Int,
        resultCode: Int,
        data: Intent?
    ) {
        // Only request code 50001, the one used for the launch above, is handled. The close
        // callback gets the raw resultCode, and removing the fragment lets the next show add the
        // reused instance again.
        if (requestCode == 50001) {
            achievementShowing = false
            val closeCallback = achievementCloseCallback
            closeCallback?.onCallback(resultCode)
            achievementCloseCallback = null
            fragment.fragmentManager.beginTransaction().remove(fragment).commitAllowingStateLoss()
            fragment.fragmentManager.executePendingTransactions()
        }
    }

    @JvmStatic
    fun queryGameData(activity: Activity, sdkCallback: OnSdkSingleCallback<String>) {
        LogUtils.d("GooglePlayGamesManager, call queryGameDataWithRecallAPI")
        if (!playGamesAvailable) {
            sdkCallback.onCallback(
                ResponseFormatter.buildErrorResponse(
                    40000,
                    "Google games sdk not exist."
                )
            )
            return
        }
        ensureAuthenticated(activity) { authenticated: Boolean ->
            queryGameDataAfterAuth(sdkCallback, activity, authenticated)
        }
    }

    private fun queryGameDataAfterAuth(
        callback: OnSdkSingleCallback<String>,
        activity: Activity,
        authenticated: Boolean
    ) {
        if (!authenticated) {
            callback.onCallback(
                ResponseFormatter.buildErrorResponse(
                    10011,
                    "Auth Google Games first."
                )
            )
            return
        }
        val recallClient = PlayGames.getRecallClient(activity)
        recallClient.requestRecallAccess()
            .addOnCompleteListener { task: Task<RecallAccess> ->
                onRecallAccessForQuery(
                    callback,
                    task
                )
            }
    }

    private fun onRecallAccessForQuery(
        callback: OnSdkSingleCallback<String>,
        task: Task<RecallAccess>
    ) {
        if (!task.isSuccessful) {
            val msg = "requestRecallAccess sessionId fail: ${task.exception?.message}"
            callback.onCallback(
                ResponseFormatter.buildErrorResponse(
                    10003,
                    msg
                )
            )
            return
        }
        // Only the session id goes to the server, which finds the stored data for this Play Games
        // player.
        val sessionId = task.result.sessionId
        SdkApi.queryGoogleGamesRecallData(sessionId, object : SdkApi.ApiCallback {
            override fun onSuccess2(data: JSONObject?) {
                // Each of the three fields falls back to "" when it is missing or the reply is
                // null, so the formatted response always has all three.
                val recallToken = data?.optString("recallToken") ?: ""
                val aid = data?.optString("aid") ?: ""
                val gameData = data?.optString("gameData") ?: ""
                val response = ResponseFormatter.buildRecallTokenResponseWithData(recallToken, aid, gameData)
                callback.onCallback(response)
            }

            override fun onFailure(code: Int, msg: String?) {
                callback.onCallback(
                    ResponseFormatter.buildErrorResponse(
                        code,
                        msg ?: "call server api failed"
                    )
                )
            }
        })
    }

    /** SafeDK 插桩的 startActivityForResult，intent 为空时不启动 */
    @JvmStatic
    fun startActivityForResultLogged(fragment: DelegateFragment, intent: Intent?, requestCode: Int) {
        // The marker line is logged on every call, including when the intent is null and nothing
        // is launched.
        Logger.d("SafeDK-Special|SafeDK: Call> Lcom/wellevex/common/tool/DelegateFragment;->startActivityForResult(Landroid/content/Intent;I)V")
        if (intent == null) {
            return
        }
        fragment.startActivityForResult(intent, requestCode)
    }

    /**
     * 并发设置成就步骤，单个失败不影响其它，最后统一返回
     */
    suspend fun setAllAchievementSteps(
        client: AchievementsClient,
        list: List<GooglePlayGamesAchievementStep>
    ) = coroutineScope {
        // Three permits cap concurrent setStepsImmediate calls. With 7 steps, three run and four
        // wait for a permit. setAchievementStep resumes with a result instead of throwing, so one
        // failure does not cancel the other async jobs.
        val semaphore = Semaphore(3)
        val results = list.map { achievementStep ->
            async {
                semaphore.withPermit {
                    setAchievementStep(client, achievementStep)
                }
            }
        }.awaitAll()
        // awaitAll keeps input order, so the results line up with the steps in the list.
        results
    }

    private suspend fun setAchievementStep(
        client: AchievementsClient,
        achievementStep: GooglePlayGamesAchievementStep
    ): ApiResult<String> = suspendCoroutine { continuation ->
        LogUtils.d("GooglePlayGamesManager, setAchievementSteps, $achievementStep")
        // The completion listener resumes the continuation through SafeResumer and not directly.
        val safeResumer = SafeResumer(continuation)
        val achievementId = achievementStep.achievementId
        val achievementSteps = achievementStep.achievementStep
        // The achievement's step count is set to the requested achievementSteps value for that id.
        client.setStepsImmediate(achievementId, achievementSteps)
            .addOnCompleteListener { task: Task<Boolean?> ->
                val result = ApiResult<String>()
                // The id goes into data before branching because uploadAchievementsAfterAuth reads
                // data!! from every failed result to build the failed-id list.
                result.data = achievementId
                if (!task.isSuccessful) {
                    result.message = "upload $achievementId fail: ${task.exception?.message}"
                    safeResumer.resume(result)
                    LogUtils.d("GooglePlayGamesManager, setAchievementSteps finish, $achievementStep")
                    return@addOnCompleteListener
                }
                result.success = true
                safeResumer.resume(result)
                LogUtils.d("GooglePlayGamesManager, setAchievementSteps finish, $achievementStep")
            }
    }

    private fun uploadAchievementsAfterAuth(
        list: List<GooglePlayGamesAchievementStep>,
        callback: OnSdkSingleCallback<String>,
        activity: Activity,
        authenticated: Boolean
    ) {
        if (!authenticated) {
            // When not authenticated, every requested id is reported, in input order, with 10011.
            val ids = ArrayList<String>(list.size)
            list.forEach { ids.add(it.achievementId) }
            callback.onCallback(
                ResponseFormatter.buildIdsResponse(
                    false,
                    ids,
                    10011,
                    "Auth Google Games first."
                )
            )
            return
        }
        // The upload runs in GlobalScope on the IO dispatcher. It is not tied to the activity, and
        // the callback is invoked from that background coroutine.
        GlobalScope.launch(Dispatchers.IO) {
            val achievementsClient = PlayGames.getAchievementsClient(activity)
            val failedIds = ArrayList<String>()
            val failureLog = StringBuilder()
            val setResults = setAllAchievementSteps(achievementsClient, list)
            setResults.forEach { result ->
                if (!result.success) {
                    failedIds.add(result.data!!)
                    // Messages are joined with a trailing comma. Two failures give "upload a fail:
                    // x,upload b fail: y,".
                    failureLog.append(result.message).append(",")
                }
            }
            // Success is reported only when every step succeeded. A partial failure lists only the
            // failed ids under 10003, with the joined log as its message.
            if (failedIds.isEmpty()) {
                LogUtils.d("GooglePlayGamesManager upload achievements success")
                callback.onCallback(ResponseFormatter.buildIdsResponse(true))
                return@launch
            }
            val log = failureLog.toString()
            LogUtils.d(log)
            callback.onCallback(
                ResponseFormatter.buildIdsResponse(
                    false,
                    failedIds,
                    10003,
                    log
                )
            )
        }
    }
}
