/*
 * Builds, only when invoked, the log text stating that a purchase event is queued because the
 * tracking config has not loaded.
 */
package com.raltalor.purple.android.tracking

import purchases.PurchaseEvent
import kotlin.jvm.internal.Lambda

internal class PurpleTrackingManagerTrackPurchaseEventClosure(private val purchaseEvent: PurchaseEvent) : Lambda<Any>(0), () -> Any {
    override fun invoke(): Any {
        return "Queuing event because config is not loaded yet: $purchaseEvent"
    }
}
