package com.raltalor.purple.android.tracking

import app.tracking.events.AppEventType
import android.net.Uri
import purchase.PurchaseEvent
import view.ViewEvent

interface TrackingManager {

    val services: List<TrackingService>

    suspend fun init()

    fun setGlobalAttribute(key: String, value: Boolean)

    fun setGlobalAttribute(key: String, value: String)

    fun removeGlobalAttribute(key: String)

    fun setLoggingEnabled(logging: Boolean)

    fun isLoggingEnabled(): Boolean

    fun trackView(viewEvent: ViewEvent)

    fun trackAction(actionEvent: AppEventType)

    fun trackPurchase(purchaseEvent: PurchaseEvent)

    fun handleDeepLink(uri: Uri)
}
