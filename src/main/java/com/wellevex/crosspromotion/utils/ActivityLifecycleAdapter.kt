/*
 * Base class for lifecycle listeners that need only the resume and pause callbacks. Every other
 * ActivityLifecycleCallbacks method is a final no-op, so subclasses implement just those two.
 */
package com.wellevex.crosspromotion.utils

import android.app.Activity
import android.app.Application
import android.os.Bundle

abstract class ActivityLifecycleAdapter : Application.ActivityLifecycleCallbacks {

    final override fun onActivityCreated(activity: Activity, bundle: Bundle?) {}

    final override fun onActivityStarted(activity: Activity) {}

    final override fun onActivityStopped(activity: Activity) {}

    final override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}

    final override fun onActivityDestroyed(activity: Activity) {}
}
