/*
 * When invoked, builds a creation message naming the runtime class's simple name and the service's
 * version info.
 */
package com.raltalor.purple.android.tracking

internal class PurpleTrackingManagerLoadTrackingServicesClosure1x1x1(private val service: TrackingService) : () -> String by({
    "Created tracking service '${service::class.java.simpleName}' with version '${service.versionInfo}'"
})
