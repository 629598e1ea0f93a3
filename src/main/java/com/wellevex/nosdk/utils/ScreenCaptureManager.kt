/*
 * Keeps at most one ScreenCaptureHelper, together with the caller's listener, and forwards every
 * non-null capture path from the helper to that listener. start creates the helper only after the
 * image-read permission check passes. pause and resume pass straight through to the helper, and
 * stop clears both references.
 */
package com.wellevex.nosdk.utils

import android.Manifest
import android.app.Activity
import android.os.Build
import com.wellevex.common.tool.RequestPermissionManager
import com.wellevex.nosdk.callback.OnScreenCaptureListener

/**
 * 游戏截屏管理器。
 *
 * 设计：
 *  - 单例持有 ScreenCaptureHelper 实例，与回调绑定，避免引擎类直接暴露给调用方
 *  - start 之前检查读图权限，没有权限时不启动
 *  - pause/stop/resume 与引擎生命周期对齐
 */
object ScreenCaptureManager {
    private var helper: ScreenCaptureHelper? = null
    private var listener: OnScreenCaptureListener? = null

    /**
     * Created once and shared across starts. It reads listener at call time, so clearing listener
     * in stop drops any later capture.
     */
    private val callback = ScreenCaptureHelper.Callback { path ->
        if (path != null) listener?.callback(path)
    }

    /**
     * 启动截图。当前实现只做本地存储权限检测。
     */
    fun start(activity: Activity, listener: OnScreenCaptureListener?) {
        val hasPermission = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // Android 13+：使用 READ_MEDIA_IMAGES
            RequestPermissionManager.getInstance()
                .checkPermissionGrant(activity, Manifest.permission.READ_MEDIA_IMAGES)
        } else {
            // Android 12 及以下：使用 READ_EXTERNAL_STORAGE
            RequestPermissionManager.getInstance()
                .checkPermissionGrant(activity, Manifest.permission.READ_EXTERNAL_STORAGE)
        }

        // Returns without requesting the permission or changing state, so isCapturing stays false
        // unless an earlier start succeeded.
        if (!hasPermission) return

        helper?.stop()
        this.listener = listener
        helper = ScreenCaptureHelper(activity).also { it.start(callback) }
    }

    /** 暂停截图（托管给引擎） */
    fun pause() {
        // pause and resume do nothing before start or after stop.
        helper?.pause()
    }

    /** 恢复截图 */
    fun resume(activity: Activity) {
        helper?.resume(activity)
    }

    /** 停止截图并释放全部资源 */
    fun stop() {
        // The listener is cleared before the helper stops, so a capture arriving during shutdown
        // has no one to notify.
        listener = null
        helper?.stop()
        helper = null
    }

    /** 当前是否正在引擎生命周期内 */
    fun isCapturing(): Boolean = helper != null
}
