package app.tracking.events

import com.raltalor.purple.android.tracking.TrackingEvent

/**
 * Base class of the tracking events custom to this app.
 */
abstract class AbstractAppEvent(eventKey: String) : TrackingEvent(eventKey), AppEventType
