/*
 * Measures how long the app runs in the foreground and reports it as "active_time" and
 * "online_time" events. Process lifecycle events drive it. ON_START schedules two 5-second
 * counters and a 5-minute reporting task on one shared scheduler thread, and ON_STOP cancels the
 * counters. The reporting task cancels itself on its first run after the app is backgrounded. Both
 * totals are persisted in AppDataStore, so reportPreviousSession can send what an earlier process
 * left behind, and nothing is tracked until start has registered the observer.
 */
package com.wellevex.nosdk.analytics

import android.os.Looper
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ProcessLifecycleOwner
import com.wellevex.common.utils.LogUtils
import com.wellevex.common.utils.ThreadHelper
import com.wellevex.nosdk.bean.LabelCountPair
import com.wellevex.nosdk.bean.User
import com.wellevex.nosdk.data.AppDataStore
import java.util.concurrent.Executors
import java.util.concurrent.ScheduledFuture
import java.util.concurrent.TimeUnit

internal object AppOnlineTimeManager {

    /**
     * Handles of the periodic tasks; null until first scheduled. A cancelled handle is what lets
     * the start methods schedule that task again.
     */
    private var onlineTimeFuture: ScheduledFuture<*>? = null
    private var activeTimeFuture: ScheduledFuture<*>? = null



    private val timeUnit = TimeUnit.MINUTES
    /**
     * One thread runs every counter and the reporting task, so addActiveTime and logActiveTime
     * never overlap each other's read-then-write of the active time.
     */
    private val scheduler = Executors.newSingleThreadScheduledExecutor()
    private val lifecycleObserver = LifecycleEventObserver { lifecycleOwner, event ->
        onLifecycleEvent(lifecycleOwner, event)
    }

    /**
     * Written under the object's lock; logActiveTime reads it to decide whether to stop its own
     * schedule after the app went to the background.
     */
    private var lastLifecycleEvent: Lifecycle.Event? = null


    @Synchronized
    private fun onLifecycleEvent(lifecycleOwner: LifecycleOwner, event: Lifecycle.Event) {
        lastLifecycleEvent = event
        when(event){
            Lifecycle.Event.ON_START->{
                //when app start or became foreground
                startTrackActiveTime()
                startLogEventSchedule()
                startTrackOnlineTime()
            }
            // Only the counters are cancelled here; the reporting schedule keeps running so time
            // counted before backgrounding is still sent on its next run.
            Lifecycle.Event.ON_STOP->{
                //when app to background
                cancelFuture(activeTimeFuture)
                cancelFuture(onlineTimeFuture)
            }
            else -> {}
        }
    }

    @JvmStatic
    fun reset(){
        AppDataStore.getInstance().clearOnlineSession()
    }

    @JvmStatic
    fun getAppOnlineTime():LabelCountPair{
        return AppDataStore.getInstance().getAppOnlineSession()
    }

    private val activeTimeTask = Runnable {
        addActiveTime()
    }

    private val onlineTimeTask = Runnable {
        addOnlineTime()
    }
    private var logEventFuture: ScheduledFuture<*>? = null
    private val logEventTask = Runnable {
        logActiveTime()
    }

    /**
     * Runs every 5 minutes. Example: if the app is backgrounded at minute 7, the run at minute 10
     * reads the active seconds, zeroes them, sees ON_STOP, cancels its own future and still sends
     * both events.
     */
    private fun logActiveTime(){
        //log active time schedule
        val activeTime = AppDataStore.getInstance().getActiveTime()
        LogUtils.d("logActiveTime: activeTime = $activeTime")
        // Zeroing right after the read means each counted second is reported once; ticks run on
        // this same thread, so none can slip in between.
        AppDataStore.getInstance().setActiveTime(0)

        synchronized(this) {
            if(lastLifecycleEvent == Lifecycle.Event.ON_STOP){
                //The app is in the background, so stop the schedule for logging events.
                LogUtils.d("The app is backstage, stop log event schedule.")
                cancelFuture(logEventFuture)
            }
        }

        if (activeTime > 0) {
            BiReporter.logSdkEventDefault("active_time", EventParams.activeTimeParams(activeTime))
        }

        synchronized(this) {
            val onlineSession = AppDataStore.getInstance().getAppOnlineSession()
            // The session is read and reset under the lock so an addOnlineTime tick or onUserLogin
            // cannot overwrite it between the read and the write.
            if(onlineSession.count > 0){
                LogUtils.d("User online time：${onlineSession.count} s")
                BiReporter.logSdkEventDefault("online_time", EventParams.onlineTimeParams(onlineSession))
                onlineSession.count = 0//Just reset the count, keep the label and index.
                AppDataStore.getInstance().setAppOnlineSession(onlineSession)
            }
        }

    }



    @JvmStatic
    fun start() {
        // Lifecycle observers have to be added on the main thread.
        if(Looper.getMainLooper() == Looper.myLooper()){
            LogUtils.d("AppOnlineTimeManager#satrt on mainThread")
            ProcessLifecycleOwner.get().lifecycle.addObserver(lifecycleObserver)
        }else{
            LogUtils.d("AppOnlineTimeManager#start on Thread${Thread.currentThread()}")
            // Off the main thread, registration is posted to the UI thread, so tracking begins
            // only after that post runs.
            ThreadHelper.postUIThread { registerLifecycleObserver() }
        }

    }

    private fun registerLifecycleObserver(){
        ProcessLifecycleOwner.get().lifecycle.addObserver(lifecycleObserver)
    }

    private fun startLogEventSchedule(){
        // True when never scheduled or already cancelled; a live future is kept, so repeated
        // ON_START events do not stack duplicate schedules.
        val start = logEventFuture?.isCancelled ?: true
        LogUtils.d("startLogEventSchedule， state: $start")
        if (start) {
            logEventFuture =
                scheduler.scheduleAtFixedRate(logEventTask, 5, 5, timeUnit)
        }
    }

    private fun startTrackActiveTime() {
        val start = activeTimeFuture?.isCancelled ?: true
        LogUtils.d("startTrackActiveTime, state: $start")
        if (start) {
            // Counts in seconds: each 5-second tick adds 5, so 2 minutes in the foreground adds
            // 120.
            activeTimeFuture =
                scheduler.scheduleAtFixedRate(activeTimeTask, 5, 5, TimeUnit.SECONDS)
        }
    }

    private fun startTrackOnlineTime() {
        // Online time is counted only while AppDataStore has a current user; without one nothing
        // is scheduled until onUserLogin or the next ON_START.
        AppDataStore.getInstance().getCurrentUser()?.let {
            val start = onlineTimeFuture?.isCancelled ?: true
            LogUtils.d("startTrackUserOnlineTime， state: $start")
            if (start) {
                onlineTimeFuture =
                    scheduler.scheduleAtFixedRate(onlineTimeTask, 5, 5, TimeUnit.SECONDS)
            }
        }
    }

    @JvmStatic
    fun stopTrackOnlineTime() {
        cancelFuture(onlineTimeFuture)
    }

    /**
     * Sends totals that a previous process stored but did not report, clearing the session and
     * zeroing active time so neither is sent twice.
     */
    @JvmStatic
    fun reportPreviousSession() {
        val onlineSession = AppDataStore.getInstance().getAppOnlineSession()
        AppDataStore.getInstance().clearOnlineSession()
        //上报当次启动游戏以前的用户在至时间
        if (onlineSession.count != 0) {
            LogUtils.d("上次的在线时长为：${onlineSession.count} 秒")
            BiReporter.logSdkEventDefault(
                "online_time",
                EventParams.onlineTimeParams(onlineSession)
            )
        } else {
            LogUtils.d("上次退出游戏前，已上报在线时长")
        }


        val activeTime = AppDataStore.getInstance().getActiveTime()
        LogUtils.d("logActiveTime: activeTime = $activeTime")
        AppDataStore.getInstance().setActiveTime(0)
        if (activeTime > 0) {
            BiReporter.logSdkEventDefault("active_time", EventParams.activeTimeParams(activeTime))
        }
    }

    private fun addOnlineTime() {
        synchronized(this) {
            val onlineSession = AppDataStore.getInstance().getAppOnlineSession()
            onlineSession.count = onlineSession.count + 5
            AppDataStore.getInstance().setAppOnlineSession(onlineSession)
        }
    }

    /**
     * Not locked; it relies on running only on the scheduler thread, the same thread as
     * logActiveTime.
     */
    private fun addActiveTime() {
        val activeTime = AppDataStore.getInstance().getActiveTime()
        AppDataStore.getInstance().setActiveTime(activeTime + 5)
    }

    /**
     * Starts a fresh session with the account id, a count of 0 and the login channel, then cancels
     * and reschedules online tracking so the new session's first tick comes a full 5 seconds
     * later.
     */
    @JvmStatic
    fun onUserLogin(user: User) {
        synchronized(this) {
            AppDataStore.getInstance().setAppOnlineSession(LabelCountPair(user.accountId, 0, user.loginChannel))
        }
        stopTrackOnlineTime()
        startTrackOnlineTime()
    }

    /**
     * cancel(true) may interrupt a tick in progress; null or already cancelled futures are left
     * alone.
     */
    private fun cancelFuture(future: ScheduledFuture<*>?){
        if(future != null && !future.isCancelled){
            future.cancel(true)
        }
    }


}
