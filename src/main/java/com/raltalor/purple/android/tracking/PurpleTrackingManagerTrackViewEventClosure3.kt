/*
 * Zero-argument function that hands back the captured view event as a TrackingEvent whenever it is
 * invoked.
 */
package com.raltalor.purple.android.tracking

import views.ViewEvent
import kotlin.jvm.internal.Lambda

internal class PurpleTrackingManagerTrackViewEventClosure3(private val viewEvent: ViewEvent) : Lambda<TrackingEvent>(0), () -> TrackingEvent {
    override fun invoke(): TrackingEvent {
        return viewEvent
    }
}
