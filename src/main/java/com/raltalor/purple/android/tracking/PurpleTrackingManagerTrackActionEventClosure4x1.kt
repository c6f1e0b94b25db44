/*
 * Builds, only when invoked, a log message naming the action event, the tracking service's name
 * and the error's message, for a failed trackAction. A null message prints as null.
 */
package com.raltalor.purple.android.tracking

import app.tracking.events.AppEventType
import kotlin.jvm.internal.Lambda

internal class PurpleTrackingManagerTrackActionEventClosure4x1(private val actionEvent: AppEventType, private val trackingService: TrackingService, private val err: Throwable) : Lambda<Any>(0), () -> Any {
    override fun invoke(): Any {
        return "trackActionEvent[actionEvent=$actionEvent][${trackingService.name}] Error during trackAction: ${err.message}"
    }
}
