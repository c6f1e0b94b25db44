package com.raltalor.purple.android.tracking

import android.app.Activity

/**
 * Calls [TrackingService.onActivityResumed] of the receiving [TrackingService]
 *
 * @property activity Activity of type [Activity]. The activity, which is resumed.
 */
internal class PurpleTrackingManagerOnActivityResumedClosure(
    private val activity: Activity
) : (TrackingService) -> Unit
{
    override fun invoke(p1: TrackingService)
    {
        callOnActivityResumed(p1)
    }

    private fun callOnActivityResumed(service: TrackingService)
    {
        service.onActivityResumed(activity)
    }
}
