/*
 * Singleton function object that, when invoked with a TrackingService, forwards to a private
 * helper calling that service's applicationEnteredBackground.
 */
package com.raltalor.purple.android.tracking

internal object PurpleTrackingManagerApplicationEnteredBackgroundClosure : (TrackingService) -> Unit
{
    override fun invoke(p1: TrackingService)
    {
        callApplicationEnteredBackground(p1)
    }

    private fun callApplicationEnteredBackground(service: TrackingService)
    {
        service.applicationEnteredBackground()
    }
}
