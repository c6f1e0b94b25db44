package com.raltalor.purple.android.tracking

import android.app.Activity
import android.os.Bundle

/**
 * Calls [TrackingService.onActivityCreated] of the receiving [TrackingService]
 *
 * @property activity Activity of type [Activity]. The activity, which is created.
 * @property bundle Instance of type [Bundle]. Saved instance state, if available.
 */
internal class PurpleTrackingManagerOnActivityCreatedClosure(
    private val activity: Activity,
    private val bundle: Bundle?
) : (TrackingService) -> Unit
{
    override fun invoke(p1: TrackingService)
    {
        callOnActivityCreated(p1)
    }

    private fun callOnActivityCreated(service: TrackingService)
    {
        service.onActivityCreated(activity, bundle)
    }
}
