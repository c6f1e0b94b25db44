package com.raltalor.purple.android.tracking

import android.app.Activity

/**
 * Calls [TrackingService.onActivityStopped] of the receiving [TrackingService]
 *
 * @property activity Activity of type [Activity]. The activity, which is stopped.
 */
internal class PurpleTrackingManagerOnActivityStoppedClosure(
    private val activity: Activity
) : (TrackingService) -> Unit
{
    override fun invoke(p1: TrackingService)
    {
        callOnActivityStopped(p1)
    }

    private fun callOnActivityStopped(service: TrackingService)
    {
        service.onActivityStopped(activity)
    }
}
