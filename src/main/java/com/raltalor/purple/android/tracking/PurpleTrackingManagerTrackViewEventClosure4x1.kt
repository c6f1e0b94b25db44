/*
 * Builds, only when invoked, a log message naming the view event, the tracking service's name and
 * the exception's message, for a failed trackView.
 */
package com.raltalor.purple.android.tracking

import views.ViewEvent
import kotlin.jvm.internal.Lambda

internal class PurpleTrackingManagerTrackViewEventClosure4x1(private val viewEvent: ViewEvent, private val trackingService: TrackingService, private val exception: Exception) : Lambda<Any>(0), () -> Any {
    override fun invoke(): Any {
        return "trackViewEvent[viewEvent=$viewEvent][${trackingService.name}] Error during trackView: ${exception.message}"
    }
}
