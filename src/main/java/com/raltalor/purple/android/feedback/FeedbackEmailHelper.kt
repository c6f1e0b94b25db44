/*
 * Renders the subject and body of a feedback email from Mustache templates filled with app,
 * device, connection and version details, and supplies the email config. Each template and the
 * config is read first from a file served by AppResourcesManager, and from a raw resource bundled
 * in the app when that file is absent. The loaded text is cached in a field, so later calls skip
 * the reads. File reads switch to the io dispatcher and template rendering runs on the default
 * dispatcher.
 */
package com.raltalor.purple.android.feedback

import javax.inject.Inject
import com.raltalor.purple.android.R
import deviceid.DeviceIdManager
import errorreporting.ErrorReporter
import com.raltalor.purple.android.dispatchers.DefaultDispatcherProvider
import com.raltalor.purple.android.dispatchers.DispatcherProvider
import mu.KLogging
import packageinfo.PackageInfoHelper
import android.app.Application
import android.content.Context
import android.net.ConnectivityManager
import android.os.Build
import com.samskivert.mustache.Mustache
import com.raltalor.purple.android.kiosk.KioskContext
import com.raltalor.purple.android.resources.AppResourcesManager
import com.raltalor.purple.android.tracking.TrackingManager
import java.util.Locale
import kotlinx.coroutines.withContext
import presenter.PresenterManager
import version.PurpleVersionFormatter

/**
 * The dispatcherProvider defaults to DefaultDispatcherProvider; callers may pass another to
 * control where loading and rendering run.
 */
class FeedbackEmailHelper @Inject constructor(
    private val application: Application,
    private val appResourcesManager: AppResourcesManager,
    private val deviceIdManager: DeviceIdManager,
    private val kioskContext: KioskContext,
    private val presenterManager: PresenterManager,
    private val trackingManager: TrackingManager,
    private val errorReporter: ErrorReporter,
    private val dispatcherProvider: DispatcherProvider = DefaultDispatcherProvider(),
) {
    /**
     * These caches stay null until the first load sets them and are never cleared, so a user file
     * changed later is only picked up by a new instance.
     */
    private var emailConfig: EmailConfig? = null
    private var emailSubjectTemplate: String? = null
    private var emailBodyTemplate: String? = null

    companion object : KLogging() {
        private val configFileName = "email_feedback_config.json"
        private val subjectTemplateFileName = "email_feedback_subject.mustache"
        private val bodyTemplateFileName = "email_feedback_body.mustache"
    }

    /**
     * Uses the cached template or loads it, then compiles it again on every call. The parameters
     * are also rebuilt on each call, so values such as the connection type reflect the moment of
     * rendering.
     */
    suspend fun formattedEmailBody(): String =
        withContext(dispatcherProvider.default) {
            val emailBodyTemplate = this@FeedbackEmailHelper.emailBodyTemplate ?: loadEmailBodyTemplate()

            // defaultValue and nullValue of "" make a tag with no matching key, or with a null
            // value, render as nothing instead of failing.
            val compiler =
                Mustache.compiler()
                    .defaultValue("")
                    .nullValue("")
            compiler
                .compile(emailBodyTemplate)
                .execute(buildTemplateParams())
        }

    suspend fun formattedEmailSubject(): String =
        withContext(dispatcherProvider.default) {
            val emailSubjectTemplate = this@FeedbackEmailHelper.emailSubjectTemplate ?: loadEmailSubjectTemplate()

            val compiler =
                Mustache.compiler()
                    .defaultValue("")
                    .nullValue("")
            compiler
                .compile(emailSubjectTemplate)
                .execute(buildTemplateParams())
        }

    /**
     * Runs on the caller's context. Only the user-file read switches to io; the bundled fallback
     * is read on the caller's dispatcher.
     */
    suspend fun getEmailConfig(): EmailConfig = emailConfig ?: loadEmailConfig()

    private suspend fun loadEmailBodyTemplate(): String =
        withContext(dispatcherProvider.io) {
            val emailBodyTemplate = loadUserEmailBodyTemplate() ?: loadDefaultEmailBodyTemplate()
            this@FeedbackEmailHelper.emailBodyTemplate = emailBodyTemplate
            emailBodyTemplate
        }

    private suspend fun loadEmailConfig(): EmailConfig {
        val emailConfig = loadUserEmailConfig() ?: loadDefaultEmailConfig()
        this.emailConfig = emailConfig
        return emailConfig
    }

    /**
     * Has no withContext of its own, but both loaders it calls switch to io.
     */
    private suspend fun loadEmailSubjectTemplate(): String {
        val emailSubjectTemplate = loadUserEmailSubjectTemplate() ?: loadDefaultEmailSubjectTemplate()
        this.emailSubjectTemplate = emailSubjectTemplate
        return emailSubjectTemplate
    }

    /**
     * Yields null when getFile finds no file. Unlike the config reader, this does not catch read
     * errors, so they reach the caller.
     */
    private suspend fun loadUserEmailBodyTemplate() =
        withContext(dispatcherProvider.io) {
            appResourcesManager.getFile(bodyTemplateFileName)?.readText()
        }

    private suspend fun loadUserEmailConfig(): EmailConfig? =
        withContext(dispatcherProvider.io) {
            // Any exception from reading or parsing is reported under the file name and turned
            // into null, so loadEmailConfig falls back to the bundled config. A missing file gives
            // null without a report.
            try {
                appResourcesManager
                    .getFile(configFileName)
                    ?.readText()
                    ?.let {
                        EmailConfig.parse(it)
                    }
            } catch (e: Exception) {
                errorReporter.report(ErrorReporter.ErrorEvent(configFileName, e))
                null
            }
        }

    private suspend fun loadUserEmailSubjectTemplate() =
        withContext(dispatcherProvider.io) {
            appResourcesManager.getFile(subjectTemplateFileName)?.readText()
        }

    private suspend fun loadDefaultEmailBodyTemplate() =
        withContext(dispatcherProvider.io) {
            application.resources.openRawResource(R.raw.email_feedback_body).bufferedReader().use { it.readText() }
        }

    /**
     * Has no try block, so a parse failure of the bundled config propagates out of getEmailConfig.
     */
    private fun loadDefaultEmailConfig() =
        application.resources
            .openRawResource(R.raw.email_feedback_config)
            .bufferedReader()
            .use { it.readText() }
            .run(EmailConfig::parse)

    private suspend fun loadDefaultEmailSubjectTemplate() =
        withContext(dispatcherProvider.io) {
            application.resources.openRawResource(R.raw.email_feedback_subject).bufferedReader().use { it.readText() }
        }

    /**
     * The keys must match the tag names in the templates; a key a template lacks is simply unused.
     */
    private fun buildTemplateParams(): Map<String, CharSequence> {
        val resources = application.resources

        // osVersion joins release and SDK level, for example "13" and 33 give "13 (33)". platform
        // upper-cases the first letter, giving "Android". webViewVersion falls back to "Unknown"
        // when no package info is returned.
        return mapOf(
            "appName" to resources.getString(R.string.app_name),
            "appVersionLabel" to resources.getString(R.string.app_version_label),
            "appVersion" to resources.getString(R.string.app_version),
            "connectionLabel" to resources.getString(R.string.connection_label),
            "connection" to getConnectionType(),
            "deviceIdLabel" to resources.getString(R.string.device_id_label),
            "deviceId" to deviceIdManager.getDeviceId(),
            "deviceModelLabel" to resources.getString(R.string.device_model_label),
            "deviceModel" to Build.MODEL,
            "deviceSectionLabel" to resources.getString(R.string.device_section_label),
            "manufacturerLabel" to resources.getString(R.string.manufacturer_label),
            "manufacturer" to Build.MANUFACTURER,
            "osVersionLabel" to resources.getString(R.string.os_version_label),
            "osVersion" to "${Build.VERSION.RELEASE} (${Build.VERSION.SDK_INT})",
            "purpleVersionBlock" to
                PurpleVersionFormatter.format(
                    application,
                    kioskContext,
                    presenterManager.currentPresenter,
                    trackingManager.config,
                ),
            "platform" to "android".replaceFirstChar { if (it.isLowerCase()) it.titlecase(Locale.ROOT) else it.toString() },
            "versionSectionLabel" to resources.getString(R.string.version_section_label),
            "webViewVersion" to (PackageInfoHelper.getPackageInfo(application)?.versionName ?: "Unknown"),
            "webViewVersionLabel" to resources.getString(R.string.web_view_version_label),
        )
    }

    private fun getConnectionType(): String {
        val connectivityManager = application.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val activeNetworkInfo = connectivityManager.activeNetworkInfo

        // Joins the type and subtype names with a space and trims the result, so "MOBILE" with
        // "LTE" gives "MOBILE LTE" and "WIFI" with an empty subtype gives "WIFI". With no active
        // network the result is "UNKNOWN".
        return activeNetworkInfo?.run {
            "$typeName $subtypeName".trim()
        } ?: "UNKNOWN"
    }
}
