/*
 * Message supplier naming an unknown event, rendering the captured TrackingEvent's string form.
 */
package com.raltalor.purple.android.tracking

internal class PurpleTrackingManagerProcessPendingEventsClosure(private val event: TrackingEvent) : () -> String by(
    lazyMessage@{
        "Unknown event type: $event"
    }
)
