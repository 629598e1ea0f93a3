/*
 * Reads byte counters from Android TrafficStats, both for this app's uid and for the whole device,
 * in both directions. Each getter returns the counter value, or 0 when the platform reports
 * UNSUPPORTED or the call throws, so callers cannot tell an unsupported counter from no traffic.
 * The values are cumulative, so traffic over an interval is the difference between two reads.
 */
package com.wellevex.common.utils

import android.net.TrafficStats
import android.os.Process

import kotlin.jvm.JvmStatic

object NetworkFlowUtils {
    @JvmStatic
    val currentAppReceiveBytes: Long
        /**
         * 获取当前应用的接收 RX 数据流量，单位为字节
         *
         * @return 当前应用接收到的数据流量
         */
        get() {
            var flowSize = 0L
            return try {
                // Process.myUid() limits the count to the uid this app runs under.
                val fs = TrafficStats.getUidRxBytes(Process.myUid())
                // UNSUPPORTED is an Int constant, widened to Long so it can be compared with the
                // Long counter.
                if (fs != TrafficStats.UNSUPPORTED.toLong()) {
                    flowSize = fs
                }
                flowSize
            } catch (e: Exception) {
                flowSize
            }
        }

    @JvmStatic
    val currentAppTransmitBytes: Long
        /**
         * 获取当前应用的上传 TX 数据流量，单位为字节
         *
         * @return 当前应用的数据流量
         */
        get() {
            var flowSize = 0L
            return try {
                val fs = TrafficStats.getUidTxBytes(Process.myUid())
                if (fs != TrafficStats.UNSUPPORTED.toLong()) {
                    flowSize = fs
                }
                flowSize
            } catch (e: Exception) {
                flowSize
            }
        }

    @JvmStatic
    val totalReceiveBytes: Long
        /**
         * 获取总的接收 RX 数据流量，单位为字节
         *
         * @return 总的接收数据流量
         */
        get() {
            var flowSize = 0L
            return try {
                // Covers every interface on the device, not just this app.
                val fs = TrafficStats.getTotalRxBytes()
                if (fs != TrafficStats.UNSUPPORTED.toLong()) {
                    flowSize = fs
                }
                flowSize
            } catch (e: Exception) {
                flowSize
            }
        }

    @JvmStatic
    val totalTransmitBytes: Long
        /**
         * 获取总上传 TX 数据流量，单位为字节
         *
         * @return 总的上传数据流量
         */
        get() {
            var flowSize = 0L
            return try {
                val fs = TrafficStats.getTotalTxBytes()
                if (fs != TrafficStats.UNSUPPORTED.toLong()) {
                    flowSize = fs
                }
                flowSize
            } catch (e: Exception) {
                flowSize
            }
        }
}
