/*
 * Builds, only when invoked, the log text stating that a view event is queued because the config
 * has not loaded.
 */
package com.raltalor.purple.android.tracking

import views.ViewEvent
import kotlin.jvm.internal.Lambda

internal class PurpleTrackingManagerTrackViewEventClosure(private val viewEvent: ViewEvent) : Lambda<Any>(0), () -> Any {
    override fun invoke(): Any {
        return "Queuing event because config is not loaded yet: $viewEvent"
    }
}
