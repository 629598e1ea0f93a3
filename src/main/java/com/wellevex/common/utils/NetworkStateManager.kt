/*
 * Classifies the active connection as Wi-Fi, mobile, disconnected or unknown, and fans changes out
 * to registered listeners. On API 24 and above, the first listener registration installs one
 * default network callback, whose onAvailable and onLost events feed notifyNetworkChanged. That
 * method drops repeats of the last state and hands each listener a NetworkInfo holding the old and
 * new states. setContext must run before registration or before reading networkState; otherwise no
 * callback is installed and the read yields STATE_UNKNOWN.
 */
package com.wellevex.common.utils

import android.content.Context
import android.net.ConnectivityManager
import android.net.Network
import android.os.Build

import java.util.concurrent.CopyOnWriteArraySet

import kotlin.jvm.JvmStatic

object NetworkStateManager {
    private var mContext: Context? = null

    fun setContext(context: Context?) {
        mContext = context
    }

    @JvmStatic
    val networkState: NetworkState
        /**
         * 获取当前的网络类型
         *
         */
        get() {
            val context = mContext ?: return NetworkState.STATE_UNKNOWN
            return getNetworkState(context)
        }

    /**
     * 获取当前的网络类型
     */
    @JvmStatic
    fun getNetworkState(context: Context): NetworkState {
        val cm = context.getSystemService(
            Context.CONNECTIVITY_SERVICE,
        ) as? ConnectivityManager ?: return NetworkState.STATE_UNKNOWN
        return getNetworkState(cm)
    }

    @JvmStatic
    fun getNetworkState(cm: ConnectivityManager): NetworkState {
        // No active network means disconnected; any type other than Wi-Fi or mobile, such as
        // Ethernet, falls through to STATE_UNKNOWN.
        val networkInfo = cm.activeNetworkInfo
            ?: return NetworkState.STATE_DISCONNECTED
        if (networkInfo.type == ConnectivityManager.TYPE_WIFI) {
            return NetworkState.STATE_WIFI
        } else if (networkInfo.type == ConnectivityManager.TYPE_MOBILE) {
            return NetworkState.STATE_MOBILE
        }
        return NetworkState.STATE_UNKNOWN
    }

    /**
     * 用来存储最新的网络连接的状态
     */
    private var lastNetworkState = NetworkState.STATE_UNKNOWN

    /**
     * 发送网络状态变更的消息
     * @param state 当前的网络状态
     */
    fun notifyNetworkChanged(state: NetworkState) {
        // The last state starts as STATE_UNKNOWN, so an initial UNKNOWN report is dropped; a first
        // WIFI report yields last=UNKNOWN, current=WIFI, connected=true.
        if (state === lastNetworkState) {
            return
        }
        val networkInfo = NetworkInfo()
        var connected = false
        if (state === NetworkState.STATE_WIFI || state === NetworkState.STATE_MOBILE) {
            connected = true
        }
        networkInfo.connected = connected
        networkInfo.lastNetworkState = lastNetworkState
        networkInfo.currentNetworkState = state

        // Updated before the loop, so a notification raised from inside a listener is compared
        // with the new state.
        lastNetworkState = state
        for (listener in listeners) {
            listener.onNetworkChanged(networkInfo)
        }
    }

    /**
     * Copy-on-write set: adding a listener twice keeps one entry, and a listener may unregister
     * itself during dispatch without disturbing the loop.
     */
    private val listeners = CopyOnWriteArraySet<OnNetworkStateChangeListener>()

    private var isNetworkCallbackRegistered = false

    /**
     * 注册，监听全局网络回调监听
     */
    private fun registerDefaultNetworkCallback() {
        if (isNetworkCallbackRegistered) {
            return
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            LogUtils.e(
                "RegisterDefaultNetworkCallback, Build.Version is ${Build.VERSION.SDK_INT}" +
                    ", need to use networkCallbacks",
            )
            // Without a context this returns before setting the flag, so a later registration made
            // after setContext tries again.
            val context = mContext ?: return
            val cm = context.getSystemService(
                Context.CONNECTIVITY_SERVICE,
            ) as? ConnectivityManager
                ?: return
            // Set before the call, so a registration that throws is not attempted again.
            isNetworkCallbackRegistered = true
            try {
                cm.registerDefaultNetworkCallback(object : ConnectivityManager.NetworkCallback() {
                    override fun onAvailable(network: Network) {
                        super.onAvailable(network)
                        val state = getNetworkState(cm)
                        notifyNetworkChanged(state)
                    }

                    override fun onLost(network: Network) {
                        super.onLost(network)
                        notifyNetworkChanged(NetworkState.STATE_DISCONNECTED)
                    }
                })
            } catch (e: Exception) {
                e.printStackTrace()
            }
        } else {
            // Below API 24 no callback is installed; listeners hear only explicit
            // notifyNetworkChanged calls.
            isNetworkCallbackRegistered = true
        }
    }

    @JvmStatic
    fun registerNetworkChangedListener(listener: OnNetworkStateChangeListener) {
        registerDefaultNetworkCallback()
        listeners.add(listener)
    }

    @JvmStatic
    fun unregisterNetworkChangedListener(listener: OnNetworkStateChangeListener) {
        listeners.remove(listener)
    }

    @JvmStatic
    fun unregisterAllNetworkChangedListener() {
        // Only the listeners are cleared; an installed system callback stays registered and keeps
        // updating the last state.
        listeners.clear()
    }
}
