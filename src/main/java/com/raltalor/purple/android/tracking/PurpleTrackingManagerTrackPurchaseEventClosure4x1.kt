/*
 * Builds, only when invoked, a log message naming the purchase event, the tracking service's name
 * and the exception's message, for a failed trackPurchase. A null message prints as null.
 */
package com.raltalor.purple.android.tracking

import purchases.PurchaseEvent
import kotlin.jvm.internal.Lambda

internal class PurpleTrackingManagerTrackPurchaseEventClosure4x1(private val purchaseEvent: PurchaseEvent, private val trackingService: TrackingService, private val exception: Exception) : Lambda<Any>(0), () -> Any {
    override fun invoke(): Any {
        return "trackPurchaseEvent[purchaseEvent=$purchaseEvent][${trackingService.name}] Error during trackPurchase: ${exception.message}"
    }
}
