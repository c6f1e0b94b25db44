/*
 * Message supplier stating that the captured AppEventType is queued because the tracking config
 * has not loaded yet.
 */
package com.raltalor.purple.android.tracking

import app.tracking.events.AppEventType

internal class PurpleTrackingManagerTrackActionEventClosure(private val event: AppEventType) : () -> String by(
    lazyMessage@{
        "Queuing event because config is not loaded yet: $event"
    })
