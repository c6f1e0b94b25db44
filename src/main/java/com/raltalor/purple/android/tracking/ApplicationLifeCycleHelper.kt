/*
 * Registers itself with the application once, passes each activity lifecycle callback on to the
 * registered listeners, and derives foreground and background from a count of started activities.
 * The count rises in onActivityStarted and falls in onActivityStopped. The step from zero to one
 * fires applicationEnteredForeground before the activity's own start callback. The step back to
 * zero fires applicationEnteredBackground after its stop callback.
 */
package com.raltalor.purple.android.tracking

import android.app.Activity
import android.app.Application
import android.os.Bundle
import java.util.concurrent.CopyOnWriteArraySet

/**
 * Forwards the activity lifecycle callbacks of [application] to its listeners and tells them when the
 * application enters the foreground (first activity started) or the background (last activity stopped).
 */
class ApplicationLifeCycleHelper(application: Application) : Application.ActivityLifecycleCallbacks {

    interface ApplicationLifeCycleListener {
        fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?)
        fun onActivityStarted(activity: Activity)
        fun onActivityResumed(activity: Activity)
        fun onActivityPaused(activity: Activity)
        fun onActivityStopped(activity: Activity)
        fun onActivitySaveInstanceState(activity: Activity, outState: Bundle)
        fun onActivityDestroyed(activity: Activity)
        fun applicationEnteredForeground()
        fun applicationEnteredBackground()
    }

    /**
     * A set: adding the same listener twice registers it once, and listeners may be added while a
     * callback is being delivered.
     */
    private val listeners = CopyOnWriteArraySet<ApplicationLifeCycleListener>()

    /**
     * Example: A starts (1, foreground), B starts (2), A stops (1), B stops (0, background);
     * moving between activities normally keeps it above zero, since the next start comes before
     * the previous stop.
     */
    private var startedActivities = 0

    init {
        application.registerActivityLifecycleCallbacks(this)
    }

    fun addListener(listener: ApplicationLifeCycleListener) {
        listeners.add(listener)
    }

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
        listeners.forEach { it.onActivityCreated(activity, savedInstanceState) }
    }

    override fun onActivityStarted(activity: Activity) {
        startedActivities++
        if (startedActivities == 1) {
            listeners.forEach { it.applicationEnteredForeground() }
        }
        listeners.forEach { it.onActivityStarted(activity) }
    }

    override fun onActivityResumed(activity: Activity) {
        listeners.forEach { it.onActivityResumed(activity) }
    }

    override fun onActivityPaused(activity: Activity) {
        listeners.forEach { it.onActivityPaused(activity) }
    }

    override fun onActivityStopped(activity: Activity) {
        listeners.forEach { it.onActivityStopped(activity) }
        startedActivities--
        if (startedActivities == 0) {
            listeners.forEach { it.applicationEnteredBackground() }
        }
    }

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {
        listeners.forEach { it.onActivitySaveInstanceState(activity, outState) }
    }

    override fun onActivityDestroyed(activity: Activity) {
        listeners.forEach { it.onActivityDestroyed(activity) }
    }
}
