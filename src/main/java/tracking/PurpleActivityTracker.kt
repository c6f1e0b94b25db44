/*
 * Registers itself for the application's activity lifecycle callbacks as soon as it is
 * constructed. It remembers the activity on each resume and forgets it when that same activity
 * pauses. Every other callback does nothing.
 */
package tracking

import android.app.Activity
import android.app.Application
import android.os.Bundle
import java.lang.ref.WeakReference
import javax.inject.Inject

/**
 * Follows the activities of the [application]: [currentActivity] is the activity last resumed and not yet paused.
 */
class PurpleActivityTracker @Inject constructor(application: Application) : Application.ActivityLifecycleCallbacks {

    /**
     * Held weakly, so the tracker does not keep a finished activity from being garbage collected;
     * currentActivity then reads null.
     */
    private var resumedActivity: WeakReference<Activity>? = null

    val currentActivity: Activity?
        get() = resumedActivity?.get()

    init {
        application.registerActivityLifecycleCallbacks(this)
    }

    override fun onActivityResumed(activity: Activity) {
        resumedActivity = WeakReference(activity)
    }

    override fun onActivityPaused(activity: Activity) {
        // Compared by identity: if another activity resumed before this one paused, the newer
        // reference is kept.
        if (resumedActivity?.get() === activity) {
            resumedActivity = null
        }
    }

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) = Unit

    override fun onActivityStarted(activity: Activity) = Unit

    override fun onActivityStopped(activity: Activity) = Unit

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) = Unit

    override fun onActivityDestroyed(activity: Activity) = Unit
}
