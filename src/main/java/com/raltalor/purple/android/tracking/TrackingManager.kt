/*
 * Facade over the app's tracking services. It exposes them together with their shared config and
 * enabled state, and it relays user attributes, debug logging and deep links. It takes view,
 * action and purchase events to track.
 */
package com.raltalor.purple.android.tracking

import app.tracking.events.AppEventType
import android.net.Uri
import purchases.PurchaseEvent
import views.ViewEvent

interface TrackingManager {

    val services: List<TrackingService>

    val config: TrackingConfig

    /** `false` once the user turned tracking off in the settings. */
    val isTrackingEnabled: Boolean

    /**
     * Suspends, so it must be called from a coroutine.
     */
    suspend fun init()

    fun setUserAttribute(key: String, value: Boolean)

    fun setUserAttribute(key: String, value: String)

    fun removeUserAttribute(key: String)

    fun setDebugLogging(logging: Boolean)

    fun hasTrackingServices(): Boolean

    fun trackScreen(viewEvent: ViewEvent)

    fun trackEvent(actionEvent: AppEventType)

    fun trackPurchaseEvent(purchaseEvent: PurchaseEvent)

    fun handleDeepLink(uri: Uri)
}
