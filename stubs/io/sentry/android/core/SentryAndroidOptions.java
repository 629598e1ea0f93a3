/* Plain stand-in for Sentry's Android options: the served core's options (see SentryAndroid). */
package io.sentry.android.core;

import io.sentry.SentryOptions;

public final class SentryAndroidOptions extends SentryOptions {
}
