/*
 * Function object holding a Uri fixed at construction; each invocation passes that same Uri to the
 * given service's handleDeepLink.
 */
package com.raltalor.purple.android.tracking

import android.net.Uri

internal class PurpleTrackingManagerHandleDeepLinkClosure(private val uri: Uri) :
    (TrackingService) -> Unit
{

    override fun invoke(p1: TrackingService)
    {
        callHandleDeepLink(p1)
    }

    private fun callHandleDeepLink(service: TrackingService)
    {
        service.handleDeepLink(uri)
    }
}
