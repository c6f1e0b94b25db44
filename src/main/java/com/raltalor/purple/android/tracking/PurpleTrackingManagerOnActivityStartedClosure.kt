package com.raltalor.purple.android.tracking

import android.app.Activity

/**
 * Calls [TrackingService.onActivityStarted] of the receiving [TrackingService]
 *
 * @property activity Activity of type [Activity]. The activity, which is started.
 */
internal class PurpleTrackingManagerOnActivityStartedClosure(
    private val activity: Activity
) : (TrackingService) -> Unit
{
    override fun invoke(p1: TrackingService)
    {
        callOnActivityStarted(p1)
    }

    private fun callOnActivityStarted(service: TrackingService)
    {
        service.onActivityStarted(activity)
    }
}
