/*
 * Singleton function object that, when invoked with a TrackingService, forwards to a private
 * helper calling that service's applicationEnteredForeground.
 */
package com.raltalor.purple.android.tracking

internal object PurpleTrackingManagerApplicationEnteredForegroundClosure : (TrackingService) -> Unit
{
    override fun invoke(p1: TrackingService)
    {
        callApplicationEnteredForeground(p1)
    }

    private fun callApplicationEnteredForeground(service: TrackingService)
    {
        service.applicationEnteredForeground()
    }
}
