package com.raltalor.purple.android.tracking

import android.app.Activity

/**
 * Calls [TrackingService.onActivityPaused] of the receiving [TrackingService]
 *
 * @property activity Activity of type [Activity]. The activity, which is paused.
 */
internal class PurpleTrackingManagerOnActivityPausedClosure(
    private val activity: Activity
) : (TrackingService) -> Unit
{
    override fun invoke(p1: TrackingService)
    {
        callOnActivityPaused(p1)
    }

    private fun callOnActivityPaused(service: TrackingService)
    {
        service.onActivityPaused(activity)
    }
}
