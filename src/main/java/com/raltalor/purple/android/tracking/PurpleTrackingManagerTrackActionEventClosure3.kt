/*
 * Zero-argument function that hands back the captured action event as a TrackingEvent whenever it
 * is invoked.
 */
package com.raltalor.purple.android.tracking

import app.tracking.events.AppEventType
import kotlin.jvm.internal.Lambda

internal class PurpleTrackingManagerTrackActionEventClosure3(private val actionEvent: AppEventType) : Lambda<TrackingEvent>(0), () -> TrackingEvent {
    override fun invoke(): TrackingEvent {
        return actionEvent
    }
}
