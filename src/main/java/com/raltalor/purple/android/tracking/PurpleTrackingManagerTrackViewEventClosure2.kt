/*
 * Builds, only when invoked, a short trace message that names the view event being tracked.
 */
package com.raltalor.purple.android.tracking

import views.ViewEvent
import kotlin.jvm.internal.Lambda

internal class PurpleTrackingManagerTrackViewEventClosure2(private val viewEvent: ViewEvent) : Lambda<Any>(0), () -> Any {
    override fun invoke(): Any {
        return "trackViewEvent[viewEvent=$viewEvent]"
    }
}
