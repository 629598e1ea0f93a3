/*
 * Acts as a singleton entry point that owns one GoogleMeetingManager, which init creates and every
 * later call uses. Until init succeeds, or on devices below Android M, the manager stays null, so
 * joinMeeting, leaveMeeting, startCoDoing and onResume silently do nothing. init gives the manager
 * the app name, then the connected and meeting-ended listeners, and only then asks it to rejoin a
 * meeting that is already connected. onResume repeats that rejoin attempt each time the activity
 * resumes.
 */
package com.wellevex.game.googlemeeting

import android.app.Activity
import android.content.Context
import android.os.Build
import com.wellevex.common.utils.AppUtils
import com.wellevex.game.googlemeeting.bean.InitParam
import com.wellevex.game.googlemeeting.core.GoogleMeetingManager
import com.wellevex.game.googlemeeting.listener.OnCoDoingCallback
import com.wellevex.game.googlemeeting.listener.OnConnectMeetingCallback
import com.wellevex.game.googlemeeting.listener.OnConnectedMeetingListener
import com.wellevex.game.googlemeeting.listener.OnLeaveMeetingCallback
import com.wellevex.game.googlemeeting.listener.OnMeetingEndedListener
import com.wellevex.game.googlemeeting.listener.OnQueryMeetingStatusCallback
import com.wellevex.game.googlemeeting.utils.LogUtils

/**
 * desc: 提供会议全流程SDK入口，用于连接指定会议
 *
 */
object MeetingGameSdk {
    /**
     * Null until init passes both checks; nothing here clears it, so it lives for the rest of the
     * process.
     */
    private var manager: GoogleMeetingManager? = null
    /**
     * 设置SDK调试模式
     *
     * @param debug 调试模式
     */
    fun setDebug(debug: Boolean) {
        LogUtils.setDebug(debug)
    }

    /**
     * init后如果已经加入会议且没结束，则自动加入会议
     */
    fun init(context: Activity, initParam: InitParam, listener: OnConnectedMeetingListener, meetingEndedListener: OnMeetingEndedListener) {
        LogUtils.d("InitSdk")
        // Stops a repeat init from replacing the manager and the listeners it already holds.
        if (manager != null) {
            LogUtils.d("Has init.")
            return
        }
        // Returns before the manager is created, so every other method here stays a no-op.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            LogUtils.e("Current SDK_INT is ${Build.VERSION.SDK_INT}, the meeting sdk minSdk is ${Build.VERSION_CODES.M}.")
            return
        }
        manager = GoogleMeetingManager()
        manager?.init(initParam.appName)
        //设置回调，返回加入会议的结果
        manager?.onConnectedMeetingListener = listener
        manager?.onMeetingEndedListener = meetingEndedListener
        // Runs after both listeners are assigned, so any join result or end event can reach them.
        manager?.joinMeetingIfMeetConnected(context)
    }

    fun onResume(context: Activity) {
        LogUtils.d("onResume")
        manager?.joinMeetingIfMeetConnected(context)
    }

    fun joinMeeting(context: Context, callback: OnConnectMeetingCallback) {
        manager?.connectMeeting( context, callback)
    }

    fun leaveMeeting(callback: OnLeaveMeetingCallback?) {
        manager?.leaveMeeting(callback)
    }

    /**
     * 开启联动屏
     */
    fun startCoDoing(callback: OnCoDoingCallback) {
        manager?.startCoDoing(callback)
    }

    /**
     * 判断设备中是否安装了MEET应用
     *
     * @param context 上下文对象
     * @return true - 安装了，false - 未安装
     */
    fun checkMeetAppInstalled(context: Context): Boolean {
        return AppUtils.checkAppInstalled(context, "com.google.android.apps.meetings")
    }

    /**
     * @param callback
     * 注意：在init，并且callback全部回调之后，才能调用到该接口
     * 否则手动调用的话，会拿到默认值-1，没有其他错误回调
     */

    fun queryMeetingStatus(context: Context, callback: OnQueryMeetingStatusCallback) {
        if (manager == null) {
            // Without a manager, the callback is answered here, synchronously, before the method
            // returns.
            callback.onResult(-1)
            return
        }
        manager?.queryMeetingStatus(context) {
            callback.onResult(it)
        }
    }
}
