/*
 * Sends exceptions to Sentry as one event each, carrying the throwable and optional string tags;
 * the one-argument overload forwards with null tags.
 */
package com.wellevex.push.utils

import com.wellevex.push.config.PushConfig
import io.sentry.Sentry
import io.sentry.SentryEvent
import io.sentry.SentryLevel

object ErrorReporter {

    fun reportException(exception: Exception) {
        reportException(exception, null)
    }

    fun reportException(exception: Exception, tagMap: Map<String, String>?) {
        // Events are sent only while sentryEnabled is on, always at INFO level.
        if (PushConfig.sentryEnabled) {
            val event = SentryEvent()
            event.throwable = exception
            event.level = SentryLevel.INFO
            // A null map leaves the event's tags as they are instead of replacing them.
            if (tagMap != null) event.tags = tagMap

            Sentry.captureEvent(event)
        }
    }
}
