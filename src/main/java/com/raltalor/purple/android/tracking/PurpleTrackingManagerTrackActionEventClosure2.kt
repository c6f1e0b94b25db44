/*
 * Message supplier formatting "trackActionEvent[actionEvent=...]" from the captured AppEventType's
 * string form.
 */
package com.raltalor.purple.android.tracking

import app.tracking.events.AppEventType

internal class PurpleTrackingManagerTrackActionEventClosure2(private val event: AppEventType) :
    () -> String by(lazyMessage@{ "trackActionEvent[actionEvent=$event]" })
