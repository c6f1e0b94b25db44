/*
 * Base for trackers that are switched on and off by user consent. onConsentUpdated calls the
 * subclass's enable or disable, and isEnabled records the current state so repeated updates with
 * the same status do nothing. Shared helpers render Mustache templates and load license notices
 * from a raw resource.
 */
package com.raltalor.purple.android.app.tracking

import android.content.res.Resources
import android.net.Uri
import com.google.common.base.Strings
import com.samskivert.mustache.Mustache
import com.raltalor.purple.android.app.consent.ConsentStatus
import de.psdev.licensesdialog.NoticesXmlParser
import de.psdev.licensesdialog.model.Notice
import java.util.Locale
import mu.KLogging

abstract class BaseTrackingService(protected val trackingServiceContext: TrackingServiceContext) : OpenSourceProvider {

    companion object : KLogging()

    protected val application = trackingServiceContext.application()

    /**
     * flag indicating whether this tracking service is enabled or not
     */
    protected var isEnabled = false

    /**
     * applyTemplate applies the [template] with the [optionalParameters] replaced
     */
    protected fun applyTemplate(template: String?, optionalParameters: Map<String, String?>): String? {
        // A null or blank template is returned unchanged without being compiled.
        if (template.isNullOrBlank()) {
            return template
        }
        // Missing and null variables render as empty strings, so an absent parameter leaves a
        // blank instead of raising an error.
        val mustacheCompiler = Mustache.compiler().defaultValue("").nullValue("")
        val mustache = mustacheCompiler.compile(Strings.nullToEmpty(template).trim())
        val values = LinkedHashMap<String, String?>(optionalParameters.size)
        // Keys are uppercased, so template placeholders must be uppercase, e.g. "userId" to "7"
        // fills {{USERID}}; keys differing only by case collapse, and the later entry wins.
        for (entry in optionalParameters) {
            values[entry.key.uppercase(Locale.ROOT)] = entry.value
        }
        return mustache.execute(values)
    }

    protected fun loadNoticesFromResource(resources: Resources, resource: Int): List<Notice> =
        try {
            resources.openRawResource(resource).use { input ->
                NoticesXmlParser.parse(input).notices
            }
        } catch (e: Exception) {
            logger.warn(e) { "Error loading notices: ${e.message}" }
            emptyList()
        }

    override fun handleDeepLink(uri: Uri?) {
        // no-op by default
    }

    override fun onConsentUpdated(consentStatus: ConsentStatus) {
        logger.debug { "onConsentUpdated to $consentStatus for ${javaClass.simpleName}" }
        when (consentStatus) {
            ConsentStatus.GRANTED -> {

                if (!isEnabled) {
                    try {
                        enable()
                        // Set only after enable succeeds, so a failed enable is retried on the
                        // next GRANTED update.
                        isEnabled = true
                    } catch (e: Exception) {
                        logger.error(e) { "Error enabling tracker '$name': ${e.message}" }
                    }
                }
            }
            ConsentStatus.NOT_GRANTED -> {
                if (isEnabled) {
                    try {
                        disable()
                    } catch (e: Exception) {
                        logger.error(e) { "Error disabling tracker '$name': ${e.message}" }
                    } finally {
                        // Cleared even when disable throws, so a failed disable is not retried.
                        isEnabled = false
                    }
                }
            }
            else -> {
                // NOOP
            }
        }
    }

    abstract fun enable()

    abstract fun disable()
}
