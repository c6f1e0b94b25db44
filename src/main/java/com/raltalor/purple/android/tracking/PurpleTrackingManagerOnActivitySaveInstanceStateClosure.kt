package com.raltalor.purple.android.tracking

import android.app.Activity
import android.os.Bundle

/**
 * Calls [TrackingService.onActivitySaveInstanceState] of the receiving [TrackingService]
 *
 * @property activity Activity of type [Activity]. The activity from which the save was initiated.
 * @property bundle Instance of type [Bundle]. The new Instance State.
 */
internal class PurpleTrackingManagerOnActivitySaveInstanceStateClosure(private val activity: Activity, private val bundle: Bundle) :
    (TrackingService) -> Unit
{
    override fun invoke(p1: TrackingService)
    {
        callOnActivitySaveInstanceState(p1)
    }

    private fun callOnActivitySaveInstanceState(service: TrackingService)
    {
        service.onActivitySaveInstanceState(activity, bundle)
    }
}
