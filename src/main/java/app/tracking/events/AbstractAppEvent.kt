package app.tracking.events

import com.raltalor.purple.android.tracking.BaseTrackingEvent

/**
 * Base class of the tracking events custom to this app.
 */
abstract class AbstractAppEvent(eventKey: String) : BaseTrackingEvent(eventKey), AppEventType
