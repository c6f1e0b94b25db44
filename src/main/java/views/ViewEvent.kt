package views

import com.raltalor.purple.android.tracking.TrackingEvent

/**
 * A tracking event for a screen the user sees; tracked with `TrackingManager.trackScreen`.
 */
interface ViewEvent : TrackingEvent
