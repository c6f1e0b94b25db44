package com.raltalor.purple.android.tracking

import android.app.Activity

/**
 * Calls [TrackingService.onActivityDestroyed] of the receiving [TrackingService]
 *
 * @property activity Activity of type [Activity]. The activity, which is destroyed.
 */
internal class PurpleTrackingManagerOnActivityDestroyedClosure(
    private val activity: Activity
) : (TrackingService) -> Unit
{

    override fun invoke(p1: TrackingService)
    {
        callOnActivityDestroyed(p1)
    }

    private fun callOnActivityDestroyed(service: TrackingService)
    {
        service.onActivityDestroyed(activity)
    }
}
