/*
 * Installs a process-wide uncaught-exception handler in front of whichever default handler existed
 * before. A crash on the finalizer watchdog thread whose cause chain holds a TimeoutException is
 * reported to Sentry and dropped. Every other exception is logged and passed on.
 */
package com.wellevex.nosdk.security

import com.wellevex.common.utils.LogUtils
import java.util.concurrent.TimeoutException

class CrashGuard {

    companion object CrashGuardHelper {

        fun install() {
            // The old handler is captured before it is replaced, so the new one forwards to the
            // previous handler rather than to itself; calling install twice stacks two wrappers.
            val defaultUncaughtException = Thread.getDefaultUncaughtExceptionHandler()
            LogUtils.e("The defaultUncaughtException => $defaultUncaughtException")
            Thread.setDefaultUncaughtExceptionHandler { t, e ->
                handleUncaught(defaultUncaughtException, t, e)
            }
        }

        // Timeouts on the finalizer watchdog thread are reported and swallowed instead of crashing the app.
        private fun isFinalizerTimeout(t: Thread, e: Throwable): Boolean {
            if (t.name == "FinalizerWatchdogDaemon" && hasTimeoutCause(e)) {
                SentryReporter.sendEvent(e)
                LogUtils.e("handleFinalizerWatchdogDaemonTimeoutException")
                return true
            }
            return false
        }

        private fun hasTimeoutCause(throwable: Throwable): Boolean {
            // Walks the whole cause chain, so a TimeoutException wrapped at any depth counts.
            var current: Throwable? = throwable
            while (current != null) {
                if (current is TimeoutException) return true
                current = current.cause
            }
            return false
        }

        private fun handleUncaught(
            handler: Thread.UncaughtExceptionHandler?,
            t: Thread, e: Throwable
        ) {
            LogUtils.e("handleUncaughtException Thread = " + t)
            e.printStackTrace()
            if (isFinalizerTimeout(t, e)) return
            // When there was no previous handler, the exception goes no further than the logging
            // above.
            handler?.uncaughtException(t, e)
        }
    }
}
