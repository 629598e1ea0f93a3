/*
 * Wraps the Live Sharing client so the app can join the Meet call that is already running, leave
 * it, start a co-doing session and report a status code, with results delivered through callbacks.
 * liveSharingMeetingInfo is the connection state: non-null means connected, and meetCoDoingSession
 * non-null means co-doing has begun. Both are cleared on a successful leave or when the SDK
 * reports the meeting ended. init must run before connectMeeting because appName is sent with the
 * connect request, and startCoDoing needs a prior connect. The manager registers itself as
 * disconnect handler and co-doing delegate, so the SDK calls back into onMeetingEnded and the
 * onCoDoingState methods.
 */
package com.wellevex.game.googlemeeting.core

import android.content.Context
import com.google.android.livesharing.CoDoingSession
import com.google.android.livesharing.CoDoingSessionDelegate
import com.google.android.livesharing.CoDoingState
import com.google.android.livesharing.LiveSharingClient
import com.google.android.livesharing.LiveSharingClientFactory
import com.google.android.livesharing.LiveSharingMeetingInfo
import com.google.android.livesharing.MeetingDisconnectHandler
import com.google.common.util.concurrent.FutureCallback
import com.google.common.util.concurrent.Futures
import com.google.common.util.concurrent.MoreExecutors
import com.wellevex.common.utils.AppUtils
import com.wellevex.game.googlemeeting.bean.MeetingData
import com.wellevex.game.googlemeeting.listener.OnCoDoingCallback
import com.wellevex.game.googlemeeting.listener.OnConnectMeetingCallback
import com.wellevex.game.googlemeeting.listener.OnConnectedMeetingListener
import com.wellevex.game.googlemeeting.listener.OnLeaveMeetingCallback
import com.wellevex.game.googlemeeting.listener.OnMeetingEndedListener
import com.wellevex.game.googlemeeting.utils.LogUtils
import java.util.Optional

class GoogleMeetingManager : MeetingDisconnectHandler, CoDoingSessionDelegate {
    /**
     * Fired only by the automatic join in joinMeetingIfMeetConnected; callers of connectMeeting
     * get their own callback instead.
     */
    var onConnectedMeetingListener: OnConnectedMeetingListener? = null
    /**
     * Fired from onMeetingEnded after the stored meeting and session have been cleared.
     */
    var onMeetingEndedListener: OnMeetingEndedListener? = null

    /**
     * Stays empty until init is called, and is sent as-is to the client's connect request.
     */
    private var appName: String = ""
    /**
     * Set while a connect request is pending so that a second connectMeeting call returns early;
     * reset in both outcomes of the future.
     */
    private var isJoiningMeeting = false
    /**
     * Marks a pending queryMeeting; only joinMeetingIfMeetConnected checks it before querying.
     */
    private var isQueryMeeting = false
    private val liveSharingClient: LiveSharingClient = LiveSharingClientFactory.getClient()
    /**
     * Non-null means connected; startCoDoing, leaveMeeting and queryMeetingStatus all branch on
     * it.
     */
    internal var liveSharingMeetingInfo: LiveSharingMeetingInfo? = null
    /**
     * Non-null once beginCoDoing succeeded, letting startCoDoing report success without asking
     * again.
     */
    internal var meetCoDoingSession: CoDoingSession? = null

    fun init(name: String) {
        appName = name
    }

    /**
     * 当Meet已连接时，直接加入Meeting
     */
    fun joinMeetingIfMeetConnected(context: Context) {
        if (liveSharingMeetingInfo != null) {
            LogUtils.d("LiveSharingMeetingInfo is not null, pass joinMeetingIfMeetConnected.")
            return
        }
        if (isQueryMeeting) {
            LogUtils.d("It query meeting.")
            return
        }
        // Set before the asynchronous query so a repeat call while it is pending stops at the
        // check above.
        isQueryMeeting = true
        val future = liveSharingClient.queryMeeting(context, Optional.empty())
        // With directExecutor the callback runs on whichever thread completes the future, so the
        // flags are changed there too.
        Futures.addCallback(
            future,
            object : FutureCallback<LiveSharingMeetingInfo> {
                override fun onSuccess(result: LiveSharingMeetingInfo?) {
                    isQueryMeeting = false
                    LogUtils.d("QueryMeeting success, meetingStatus = ${result!!.meetingStatus()}")
                    // 当前Meet已经连接上时，直接加入指定的Meeting
                    when (result.meetingStatus()) {
                        LiveSharingMeetingInfo.MeetingStatus.CONNECTED,
                        LiveSharingMeetingInfo.MeetingStatus.CONNECTED_WITH_LIVE_SHARING -> {
                            LogUtils.d("Call connectMeeting()")
                            connectMeeting(context, autoConnectMeetingCallback)
                        }
                        else -> {
                        }
                    }
                }

                override fun onFailure(t: Throwable) {
                    isQueryMeeting = false
                    LogUtils.e("QueryMeeting failed", t)
                }
            },
            MoreExecutors.directExecutor()
        )
    }

    /**
     * Used only by the automatic join: success is passed on to onConnectedMeetingListener, and
     * failures produce no notification.
     */
    private val autoConnectMeetingCallback = object : OnConnectMeetingCallback {
        override fun onConnected(meetingData: MeetingData) {
            onConnectedMeetingListener?.onConnected(meetingData)
        }

        override fun onFailed(errCode: Int, errMsg: String) {
        }

    }

    fun connectMeeting(context: Context, callback: OnConnectMeetingCallback) {
        if (isJoiningMeeting) {
            LogUtils.e("joinMeetingIfMeetConnected() pass,it's joining meeting.")
            return
        }
        isJoiningMeeting = true
        // The application context is passed rather than the caller's, and this as the disconnect
        // handler, which is how onMeetingEnded gets called later.
        val future = liveSharingClient.connectMeeting(context.applicationContext, appName, this)
        Futures.addCallback(
            future,
            object : FutureCallback<LiveSharingMeetingInfo> {
                override fun onSuccess(liveSharingMeetingInfoResult: LiveSharingMeetingInfo?) {
                    // The flag is cleared before the callback runs, so the callback may start
                    // another connect right away.
                    isJoiningMeeting = false
                    // Stored even when null, so a null result leaves the manager counted as not
                    // connected.
                    this@GoogleMeetingManager.liveSharingMeetingInfo =
                        liveSharingMeetingInfoResult
                    liveSharingMeetingInfoResult?.let {
                        LogUtils.d("ConnectMeeting success, meetingCode = ${it.meetingCode()}, meetingUrl = ${it.meetingUrl()}")
                        callback.onConnected(MeetingData().also { meetingData ->
                            meetingData.meetingCode = it.meetingCode()
                            meetingData.meetingUrl = it.meetingUrl()
                        })
                    } ?: let {
                        LogUtils.e("ConnectMeeting failed, the liveSharingMeetingInfo is null.")
                        callback.onFailed(-1, "ConnectMeeting failed, the liveSharingMeetingInfo is null.")
                    }
                }

                override fun onFailure(t: Throwable) {
                    isJoiningMeeting = false
                    LogUtils.e("ConnectMeeting failed", t)
                    // A Throwable with no message is reported as an empty string, always with code
                    // -1.
                    callback.onFailed(-1, t.message ?: "")
                }
            },
            MoreExecutors.directExecutor()
        )
    }

    fun leaveMeeting(callback: OnLeaveMeetingCallback?) {
        if (liveSharingMeetingInfo == null) {
            LogUtils.e("LeaveMeeting failed. Current meet is not connected.")
            return
        }
        val future = liveSharingClient.disconnectMeeting()
        Futures.addCallback(
            future,
            object : FutureCallback<Void> {
                override fun onSuccess(result: Void?) {
                    callback?.onSuccess()
                    LogUtils.d("LeaveMeeting success.")
                    // State is cleared only on success; after a failed disconnect the manager
                    // still counts as connected.
                    liveSharingMeetingInfo = null
                    meetCoDoingSession = null
                }

                override fun onFailure(t: Throwable) {
                    callback?.onFailed(-1, t.message ?: "")
                    LogUtils.e("LeaveMeeting failed", t)
                }
            },
            MoreExecutors.directExecutor()
        )
    }

    /**
     * Clearing both fields means a later startCoDoing fails fast and queryMeetingStatus no longer
     * returns 6 for this meeting.
     */
    override fun onMeetingEnded(reason: MeetingDisconnectHandler.EndReason) {
        LogUtils.e("MeetingEnded, EndReason = $reason")
        liveSharingMeetingInfo = null
        meetCoDoingSession = null
        onMeetingEndedListener?.onMeetingEnded()
    }

    /**
     * Requires a connected meeting; calling again after a session exists just reports success
     * without a second beginCoDoing.
     */
    fun startCoDoing(callback: OnCoDoingCallback?) {
        LogUtils.d("StartCoDoing")
        if (liveSharingMeetingInfo == null) {
            callback?.onFailed(-1, "Please connect to a meeting first.")
            return
        }
        if (meetCoDoingSession != null) {
            callback?.onSuccess()
            return
        }
        val future = liveSharingClient.beginCoDoing(this)
        Futures.addCallback(
            future,
            object : FutureCallback<CoDoingSession> {
                override fun onSuccess(coDoingSessionResult: CoDoingSession?) {
                    // If the future yields null, the field stays null and the next call will ask
                    // the SDK again.
                    this@GoogleMeetingManager.meetCoDoingSession = coDoingSessionResult
                    callback?.onSuccess()
                }

                override fun onFailure(t: Throwable) {
                    LogUtils.e("StartCoDoing failed!", t)
                    callback?.onFailed(-1, t.message ?: "")
                }
            },
            MoreExecutors.directExecutor()
        )
    }

    /**
     * The SDK asks for the current shared state; the answer is always the same fixed payload, the
     * bytes of "sharing".
     */
    override fun onCoDoingStateQuery(): Optional<CoDoingState> {
        return Optional.of(
            CoDoingState.builder()
                .setState("sharing".toByteArray())
                .build()
        )
    }

    override fun onCoDoingStateChanged(coDoingState: CoDoingState) {
        // The bytes are decoded only for the log; incoming state changes update nothing in the
        // manager.
        LogUtils.d("onCoDoingStateChanged = ${String(coDoingState.state())}")
    }

    /**
     * Reports an integer: 1 when the Meet app is missing, -2 when the query fails, otherwise 2 to
     * 6 from the table below. Example: status CONNECTED_WITH_LIVE_SHARING, liveSharingMeetingInfo
     * set and no session gives 4.
     */
    fun queryMeetingStatus(context: Context, callback: (Int) -> Unit) {
        if (!AppUtils.checkAppInstalled(context, "com.google.android.apps.meetings")) {
            callback.invoke(1)
            return
        }
        // Sets the flag shared with joinMeetingIfMeetConnected without checking it first, so an
        // automatic join requested meanwhile returns early.
        isQueryMeeting = true
        val future = liveSharingClient.queryMeeting(context, Optional.empty())
        Futures.addCallback(
            future,
            object : FutureCallback<LiveSharingMeetingInfo> {
                override fun onSuccess(result: LiveSharingMeetingInfo?) {
                    isQueryMeeting = false
                    LogUtils.d("QueryMeeting success, meetingStatus = ${result!!.meetingStatus()}")
                    val code = when (result.meetingStatus()) {
                        // Meet reports no meeting: 6 if this manager still holds one, 2 if it
                        // never connected.
                        LiveSharingMeetingInfo.MeetingStatus.NOT_CONNECTED -> {
                            // If the app is connected and received this status, the meeting ended.
                            if (liveSharingMeetingInfo != null) 6 else 2
                        }
                        // Meet is in a call but this manager has not joined it yields 2; joined
                        // without live sharing yields 3.
                        LiveSharingMeetingInfo.MeetingStatus.CONNECTED -> {
                            // 3 - Connected, not joined Codoing
                            if (liveSharingMeetingInfo == null) 2 else 3
                        }
                        LiveSharingMeetingInfo.MeetingStatus.CONNECTED_WITH_LIVE_SHARING -> {
                            if (liveSharingMeetingInfo == null) {
                                2 // 2 - Not connected
                            } else {
                                if (this@GoogleMeetingManager.meetCoDoingSession == null) {
                                    4 // 4 - Connected, not joined Codoing
                                } else { 5 // 5 - Connected, joined Codoing
                                }
                            }
                        }
                    }
                    // Called on the thread that completed the query, as set by directExecutor.
                    callback.invoke(code)
                }

                override fun onFailure(t: Throwable) {
                    isQueryMeeting = false
                    LogUtils.e("QueryMeeting failed", t)
                    // The query failing is kept apart from every status answer by the negative
                    // code.
                    callback.invoke(-2)
                }
            },
            MoreExecutors.directExecutor()
        )
    }
}
