/*
 * Contract for one analytics backend. It identifies itself by config key, vendor id, name and
 * version, reports whether it is enabled and lists its open-source notices. It receives user
 * attributes, deep links, consent changes, and view, action and purchase events, each event paired
 * with its EventConfig. Activity and foreground or background callbacks come from
 * ApplicationLifeCycleListener and have empty default bodies here.
 */
package com.raltalor.purple.android.tracking

import app.tracking.events.AppEventType
import android.app.Activity
import android.net.Uri
import android.os.Bundle
import com.raltalor.purple.android.consent.ConsentStatus
import de.psdev.licensesdialog.model.Notice
import purchases.PurchaseEvent
import views.ViewEvent

interface TrackingService : ApplicationLifeCycleHelper.ApplicationLifeCycleListener {

    val configKey: String

    val versionInfo: String

    val vendorId: String

    val name: String

    fun isEnabled(): Boolean

    val openSourceNotices: Collection<Notice>

    fun setAttribute(key: String, attributeConfig: AttributeConfig, value: String)

    fun setAttribute(key: String, attributeConfig: AttributeConfig, value: Boolean)

    fun removeAttribute(key: String, attributeConfig: AttributeConfig)

    fun trackView(viewEvent: ViewEvent, viewConfig: EventConfig)

    fun trackAction(trackingEvent: AppEventType, trackingConfig: EventConfig)

    fun trackPurchase(purchaseEvent: PurchaseEvent, purchaseConfig: EventConfig)

    fun handleDeepLink(uri: Uri)

    /**
     * Empty defaults let a service override only the lifecycle events it reacts to.
     */
    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
    }

    override fun onActivityStarted(activity: Activity) {
    }

    override fun onActivityResumed(activity: Activity) {
    }

    override fun onActivityPaused(activity: Activity) {
    }

    override fun onActivityStopped(activity: Activity) {
    }

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {
    }

    override fun onActivityDestroyed(activity: Activity) {
    }

    override fun applicationEnteredForeground() {
    }

    override fun applicationEnteredBackground() {
    }

    /**
     * Has no default body, so every implementation must handle consent changes itself.
     */
    fun onConsentUpdated(consentStatus: ConsentStatus)
}
