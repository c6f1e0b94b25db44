/*
 * Zero-argument function that hands back the captured purchase event as a TrackingEvent whenever
 * it is invoked.
 */
package com.raltalor.purple.android.tracking

import purchases.PurchaseEvent
import kotlin.jvm.internal.Lambda

internal class PurpleTrackingManagerTrackPurchaseEventClosure3(private val purchaseEvent: PurchaseEvent) : Lambda<TrackingEvent>(0), () -> TrackingEvent {
    override fun invoke(): TrackingEvent {
        return purchaseEvent
    }
}
