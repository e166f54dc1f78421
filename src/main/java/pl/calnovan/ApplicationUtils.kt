/*
 * Adapts Application.ActivityLifecycleCallbacks to three optional lambdas, so a caller can react
 * to resume, pause and destroy without writing a callbacks object. Each lambda defaults to doing
 * nothing. The registered object forwards only those three events and leaves created, started,
 * stopped and save-state empty.
 */
package pl.calnovan

import android.app.Activity
import android.app.Application
import android.os.Bundle

/**
 * Registers lifecycle callbacks made of the given functions; the other lifecycle events are
 * ignored.
 */
fun Application.registerActivityLifecycleCallbacks(
    onActivityResumedCallback: (Activity) -> Unit = {},
    onActivityPausedCallback: (Activity) -> Unit = {},
    onActivityDestroyedCallback: (Activity) -> Unit = {}
) {
    // The argument is a callbacks object, so this resolves to Application's own method rather than
    // back to this extension.
    registerActivityLifecycleCallbacks(object : Application.ActivityLifecycleCallbacks {
        override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
        }

        override fun onActivityStarted(activity: Activity) {
        }

        override fun onActivityResumed(activity: Activity) = onActivityResumedCallback(activity)

        override fun onActivityPaused(activity: Activity) = onActivityPausedCallback(activity)

        override fun onActivityStopped(activity: Activity) {
        }

        override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {
        }

        override fun onActivityDestroyed(activity: Activity) = onActivityDestroyedCallback(activity)
    })
}
