package purchases

import com.raltalor.purple.android.tracking.TrackingEvent

/**
 * A tracking event for a purchase; tracked with `TrackingManager.trackPurchaseEvent`.
 */
interface PurchaseEvent : TrackingEvent
