package app.tracking.events

import com.raltalor.purple.android.tracking.TrackingEvent

/**
 * Marker type for the tracking events custom to this app; see [AbstractAppEvent].
 */
interface AppEventType : TrackingEvent
