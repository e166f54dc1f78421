/*
 * Keeps a weak reference to the resumed activity and runs navigation actions against it. The
 * reference is set on resume and cleared on pause or destroy. The weak reference keeps a finished
 * activity from being held alive.
 */
package pl.evtario.mkarta.navigation

import android.app.Activity
import android.app.Application
import java.lang.ref.WeakReference
import pl.calnovan.registerActivityLifecycleCallbacks

class CustomNavigator(app: Application) {
    private var currentActivity = WeakReference<Activity>(null)

    private val setCurrentActivity: (Activity) -> Unit = { currentActivity = WeakReference(it) }
    /**
     * Clears only when the pausing or destroyed activity is the one held, so a late callback from
     * an older activity cannot wipe a newer one.
     */
    private val clearCurrentActivity: (Activity) -> Unit = {
        if (currentActivity.get() == it) currentActivity.clear()
    }

    init {
        app.registerActivityLifecycleCallbacks(
            onActivityResumedCallback = setCurrentActivity,
            onActivityPausedCallback = clearCurrentActivity,
            onActivityDestroyedCallback = clearCurrentActivity
        )
    }

    /**
     * Does nothing when no activity is resumed or it has been collected, so the action is dropped.
     */
    fun execute(action: NavigationAction) {
        currentActivity.get()?.let {
            action.execute(it)
        }
    }
}
