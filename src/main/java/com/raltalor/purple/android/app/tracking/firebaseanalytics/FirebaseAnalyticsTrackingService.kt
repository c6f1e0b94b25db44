/*
 * Sends the app's tracking calls to Firebase Analytics. Attributes become user properties, actions
 * become custom events, views become screen_view events, and purchases are dropped. Names come
 * from the config's templates. Each name, parameter key and value is cut to the companion's length
 * caps before it reaches Firebase, and names and keys also pass through sanitize. Collection is
 * switched on and off through one FirebaseAnalytics instance, which is created lazily from the
 * dependency's application on first use.
 */
package com.raltalor.purple.android.app.tracking.firebaseanalytics

import android.os.Bundle
import androidx.annotation.Keep
import app.tracking.events.AppEventType
import com.google.firebase.analytics.FirebaseAnalytics
import com.raltalor.purple.android.tracking.AttributeConfig
import com.raltalor.purple.android.tracking.BaseTrackingService
import com.raltalor.purple.android.tracking.EventConfig
import com.raltalor.purple.android.tracking.TrackingDependencies
import de.psdev.licensesdialog.model.Notice
import com.raltalor.purple.android.R
import analytics.sanitize
import analytics.truncate
import mu.KLogging
import purchases.PurchaseEvent
import views.ViewEvent

@Keep
class FirebaseAnalyticsTrackingService(trackingServiceContext: TrackingDependencies) : BaseTrackingService(
    trackingServiceContext
) {

    companion object : KLogging() {

        /**
         * These are character caps passed to truncate: the screen cap limits the screen_view name,
         * the user-property caps apply in setAttribute and removeAttribute, and the event caps
         * apply in trackAction and trackView.
         */
        const val MAX_SCREEN_NAME_LENGTH = 36
        const val MAX_USER_PROPERTY_KEY_LENGTH = 24
        const val MAX_USER_PROPERTY_VALUE_LENGTH = 36
        const val MAX_EVENT_NAME_LENGTH = 40
        const val MAX_EVENT_PARAM_KEY_LENGTH = 40
        const val MAX_EVENT_PARAM_VALUE_LENGTH = 100

        private const val TRACKING_SERVICE_NAME = "Tracking (Firebase Analytics)"

        private const val TRACKING_SERVICE_KEY = "firebase_analytics"
    }

    override val configKey: String = TRACKING_SERVICE_KEY

    /**
     * Created on the first enable, disable, attribute or tracking call, not at construction.
     */
    private val firebaseAnalytics: FirebaseAnalytics by lazy {
        FirebaseAnalytics.getInstance(trackingServiceContext.application)
    }

    override val vendorId: String by lazy {
        application.getString(R.string.vendor_id)
    }

    override val versionInfo: String by lazy {
        "${application.getString(R.string.version_name)} (${application.getString(R.string.version_code)})"
    }

    override val name: String = TRACKING_SERVICE_NAME

    override val openSourceNotices: Collection<Notice>
        get() = emptyList()

    override fun disable() {
        firebaseAnalytics.setAnalyticsCollectionEnabled(false)
    }

    override fun enable() {
        firebaseAnalytics.setAnalyticsCollectionEnabled(true)
    }

    /**
     * The key argument is ignored, and the property is addressed by the sanitized, truncated
     * templates name. A missing or blank name does nothing, and passing null clears the user
     * property.
     */
    override fun removeAttribute(key: String, attributeConfig: AttributeConfig) {
        val attributeName = attributeConfig.templates["name"] as String? ?: ""
        if (attributeName.isNotBlank()) {
            val truncatedKey = attributeName.sanitize().truncate(MAX_USER_PROPERTY_KEY_LENGTH)
            firebaseAnalytics.setUserProperty(truncatedKey, null)
        }
    }

    /**
     * The property key comes from the templates name, not from the key argument. The value is
     * truncated to 36 characters but not sanitized, and a blank name skips the call.
     */
    override fun setAttribute(key: String, attributeConfig: AttributeConfig, value: String) {
        val attributeName = attributeConfig.templates["name"] as String? ?: ""
        if (attributeName.isNotBlank()) {
            val truncatedKey = attributeName.sanitize().truncate(MAX_USER_PROPERTY_KEY_LENGTH)
            val truncatedValue = value.truncate(MAX_USER_PROPERTY_VALUE_LENGTH)
            firebaseAnalytics.setUserProperty(truncatedKey, truncatedValue)
        }
    }

    /**
     * Numbers and booleans go through toString first, so 42 is stored as "42" and true as "true"
     * before the same truncation.
     */
    override fun setAttribute(key: String, attributeConfig: AttributeConfig, value: Int) {
        val attributeName = attributeConfig.templates["name"] as String? ?: ""
        if (attributeName.isNotBlank()) {
            val truncatedKey = attributeName.sanitize().truncate(MAX_USER_PROPERTY_KEY_LENGTH)
            val truncatedValue = value.toString().truncate(MAX_USER_PROPERTY_VALUE_LENGTH)
            firebaseAnalytics.setUserProperty(truncatedKey, truncatedValue)
        }
    }

    override fun setAttribute(key: String, attributeConfig: AttributeConfig, value: Float) {
        val attributeName = attributeConfig.templates["name"] as String? ?: ""
        if (attributeName.isNotBlank()) {
            val truncatedKey = attributeName.sanitize().truncate(MAX_USER_PROPERTY_KEY_LENGTH)
            val truncatedValue = value.toString().truncate(MAX_USER_PROPERTY_VALUE_LENGTH)
            firebaseAnalytics.setUserProperty(truncatedKey, truncatedValue)
        }
    }

    override fun setAttribute(key: String, attributeConfig: AttributeConfig, value: Long) {
        val attributeName = attributeConfig.templates["name"] as String? ?: ""
        if (attributeName.isNotBlank()) {
            val truncatedKey = attributeName.sanitize().truncate(MAX_USER_PROPERTY_KEY_LENGTH)
            val truncatedValue = value.toString().truncate(MAX_USER_PROPERTY_VALUE_LENGTH)
            firebaseAnalytics.setUserProperty(truncatedKey, truncatedValue)
        }
    }

    override fun setAttribute(key: String, attributeConfig: AttributeConfig, value: Boolean) {
        val attributeName = attributeConfig.templates["name"] as String? ?: ""
        if (attributeName.isNotBlank()) {
            val truncatedKey = attributeName.sanitize().truncate(MAX_USER_PROPERTY_KEY_LENGTH)
            val truncatedValue = value.toString().truncate(MAX_USER_PROPERTY_VALUE_LENGTH)
            firebaseAnalytics.setUserProperty(truncatedKey, truncatedValue)
        }
    }

    override fun trackAction(trackingEvent: AppEventType, trackingConfig: EventConfig) {
        logger().debug { "trackAction[trackingEvent=$trackingEvent, trackingConfig=$trackingConfig" }

        val name = trackingConfig.templates["action"] as String?
        val payload = trackingEvent.optionalParameters.orEmpty()

        val eventName = name.applyTemplate(payload)
        // An event is logged only when the resolved action name is neither null nor blank;
        // otherwise nothing, not even the parameters, is sent.
        if (!eventName.isNullOrBlank()) {
            val bundle = Bundle()
            // Keys that become equal after sanitize and truncation to 40 characters share one
            // Bundle entry, and the later one in iteration order wins.
            trackingConfig.parameters.forEach { (key, value) ->
                val eventValue = value.applyTemplate(payload).truncate(MAX_EVENT_PARAM_VALUE_LENGTH)
                bundle.putString(key.sanitize().truncate(MAX_EVENT_PARAM_KEY_LENGTH), eventValue)
            }
            val truncatedEventName = eventName.sanitize().truncate(MAX_EVENT_NAME_LENGTH)
            firebaseAnalytics.logEvent(truncatedEventName, bundle)
        }
    }

    /**
     * Purchases are never forwarded to Firebase Analytics.
     */
    override fun trackPurchase(purchaseEvent: PurchaseEvent, purchaseConfig: EventConfig) {
        // no-op
    }

    override fun trackView(viewEvent: ViewEvent, viewConfig: EventConfig) {
        logger().debug { "trackView[viewEvent=$viewEvent, viewConfig=$viewConfig" }

        // A missing or blank name template ends tracking before any template is applied.
        val name = viewConfig.templates["name"] as String? ?: return
        if (name.isBlank()) {
            return
        }

        val eventName = name.applyTemplate(viewEvent.optionalParameters.orEmpty())
        // A null template result becomes an empty string, which the blank check below rejects.
        val screenName = (eventName ?: "").sanitize().truncate(MAX_SCREEN_NAME_LENGTH)

        if (screenName.isNullOrBlank()) {
            return
        }

        val bundle = Bundle()
        viewConfig.parameters.forEach { (key, value) ->
            val eventValue = value
                .applyTemplate(viewEvent.optionalParameters.orEmpty())
                .truncate(MAX_EVENT_PARAM_VALUE_LENGTH)
            bundle.putString(key.sanitize().truncate(MAX_EVENT_PARAM_KEY_LENGTH), eventValue)
        }

        // This is put after the configured parameters, so it overrides any configured key that
        // maps to the same name.
        bundle.putString(FirebaseAnalytics.Param.SCREEN_NAME, screenName)
        // Sent as Firebase's predefined screen_view event, not under a custom event name.
        firebaseAnalytics.logEvent(FirebaseAnalytics.Event.SCREEN_VIEW, bundle)
    }
}
