package com.raltalor.purple.android.tracking

import android.app.Application
import android.content.res.Resources
import android.net.Uri
import androidx.annotation.Keep
import com.samskivert.mustache.Mustache
import com.raltalor.purple.android.consent.ConsentStatus
import de.psdev.licensesdialog.model.Notice
import de.psdev.licensesdialog.NoticesXmlParser
import app.tracking.events.AppEventType
import mu.KLogging
import purchases.PurchaseEvent
import views.ViewEvent

/**
 * Abstract parent class for TrackingServices providing logging, handling of consent updates
 * and methods for filling templates with optional parameters and loading open source notices.
 *
 * @property trackingServiceContext the context of the TrackingService, providing the [Application]
 */
@Keep
abstract class BaseTrackingService(
    protected val trackingServiceContext: TrackingDependencies
) : TrackingService {

    companion object : KLogging()

    private var isEnabled = false

    /**
     * Applies given [optionalParameters] to the given [template].
     * Returns a `String` with the placeholders in [template] replaced with the values from [optionalParameters]
     * (whose keys are matched in upper case) or [template] unchanged, if it is blank or null.
     */
    protected fun applyTemplate(template: String?, optionalParameters: Map<String, String>): String? {
        var temp: String? = template

        if (!temp.isNullOrBlank()) {
            val mustache = Mustache.compiler().defaultValue("").nullValue("").compile(temp.orEmpty().trim())
            val params = mustache.execute(optionalParameters.mapKeys { it.key.uppercase() })
            temp = params
        }
        return temp
    }

    /** [applyTemplate] on this template; an empty string for a blank or null one. */
    @JvmName("applyTemplateOrEmpty")
    protected fun String?.applyTemplate(optionalParameters: Map<String, String>): String =
        applyTemplate(this, optionalParameters).orEmpty()

    protected val application = trackingServiceContext.application

    abstract override val configKey: String

    abstract fun disable()

    abstract fun enable()

    abstract override val name: String

    override fun handleDeepLink(uri: Uri) {}

    abstract override val openSourceNotices: Collection<Notice>

    abstract override val vendorId: String

    abstract override val versionInfo: String

    override fun isEnabled(): Boolean = isEnabled

    /**
     * Reads the notices from the given raw [resource]; returns an empty list if it cannot be read.
     */
    protected fun loadNoticesFromResource(resources: Resources, resource: Int): List<Notice> {
        try {
            return resources.openRawResource(resource).use { inputStream ->
                NoticesXmlParser.parse(inputStream).notices
            }
        } catch (e: Exception) {
            logger.warn(e) { "Error loading notices: ${e.message}" }
        }
        return emptyList()
    }

    /**
     * Reacts to consent status changes `GRANTED` and `NOT_GRANTED` and calls
     * [enable] respectively [disable] only if the current enabled status changes.
     *
     * @param consentStatus The new consent status.
     */
    override fun onConsentUpdated(consentStatus: ConsentStatus) {
        logger.debug { "onConsentUpdated to $consentStatus for ${this.javaClass.simpleName}" }
        when (consentStatus) {
            ConsentStatus.GRANTED -> {
                if (!isEnabled()) {
                    try {
                        enable()
                        setEnabled(true)
                    } catch (e: Exception) {
                        logger.error(e) { "Error enabling tracker '$name': ${e.message}" }
                    }
                }
            }

            ConsentStatus.NOT_GRANTED -> {
                if (isEnabled()) {
                    try {
                        disable()
                    } catch (e: Exception) {
                        logger.error(e) { "Error disabling tracker '$name': ${e.message}" }
                    } finally {
                        setEnabled(false)
                    }
                }
            }

            else -> {
                // do nothing, hold state
            }
        }
    }

    abstract override fun removeAttribute(name: String, type: AttributeConfig)

    abstract fun setAttribute(name: String, attribute: AttributeConfig, value: Float)
    abstract fun setAttribute(name: String, attribute: AttributeConfig, value: Int)
    abstract fun setAttribute(name: String, attribute: AttributeConfig, value: Long)
    abstract override fun setAttribute(name: String, attribute: AttributeConfig, value: String)
    abstract override fun setAttribute(name: String, attribute: AttributeConfig, value: Boolean)

    protected open fun setEnabled(enabled: Boolean) {
        this.isEnabled = enabled
    }

    abstract override fun trackAction(event: AppEventType, config: EventConfig)

    abstract override fun trackPurchase(event: PurchaseEvent, config: EventConfig)

    abstract override fun trackView(event: ViewEvent, config: EventConfig)
}
