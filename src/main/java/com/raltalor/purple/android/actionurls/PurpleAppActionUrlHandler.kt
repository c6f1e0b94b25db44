/*
 * Routes action URLs for the main activity, registering with the ActionUrlManager only between the
 * activity's onStart and onStop and advertising the regex patterns it accepts. handleActionUrl
 * switches to the main dispatcher and tests the URI string against the patterns in a fixed order.
 * It then hands the URL to one private handler that opens an in-app screen, starts an external
 * app, builds an email or share chooser, or re-dispatches a new URL through the manager. Each
 * handler returns true when it took the URL and false when it could not, and the first matching
 * branch wins.
 */
package com.raltalor.purple.android.actionurls

import javax.inject.Inject
import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.MailTo
import android.net.Uri
import android.widget.Toast
import androidx.core.app.ShareCompat
import androidx.core.net.toUri
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.navigation.NavController
import app.navigation.NavigationDirections
import com.raltalor.purple.android.MainActivity
import com.raltalor.purple.android.NavigationHelper
import com.raltalor.purple.android.R
import com.raltalor.purple.android.commons.utils.ActivityUtils
import com.raltalor.purple.android.config.Config
import com.raltalor.purple.android.feedback.FeedbackEmailHelper
import com.raltalor.purple.android.dispatchers.DispatcherProvider
import java.util.regex.Matcher
import java.util.regex.Pattern
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.withContext
import mu.KLogging
import patterns.ActionUrlPatterns

class PurpleAppActionUrlHandler @Inject constructor(
    private val mainActivity: MainActivity,
    private val actionUrlManager: ActionUrlManager,
    private val configurationManager: Config,
    private val feedbackEmailHelper: FeedbackEmailHelper,
    private val dispatcherProvider: DispatcherProvider,
) : ActionUrlHandler {

    /**
     * Assigned once in init from the pattern list built there; it holds six patterns, or eight
     * when isPushEnabled is true.
     */
    override val supportedActionUrls: MutableStateFlow<List<Pattern>>

    /**
     * The lazy delegate defers reading mainActivity.navController until the first navigation call
     * rather than doing it during construction.
     */
    private val navController: NavController by lazy { mainActivity.navController }

    init {
        // Tying add and remove to onStart and onStop means the manager can route URLs here only
        // while the activity is started.
        mainActivity.lifecycle.addObserver(
            object : DefaultLifecycleObserver {
                override fun onStart(owner: LifecycleOwner) {
                    actionUrlManager.addActionUrlHandler(this@PurpleAppActionUrlHandler)
                }

                override fun onStop(owner: LifecycleOwner) {
                    actionUrlManager.removeActionUrlHandler(this@PurpleAppActionUrlHandler)
                }
            },
        )
        // A mutable list is used so the configuration-dependent patterns below can be appended
        // before the flow is created.
        val supportedPatterns = mutableListOf(
            ActionUrlPatterns.INTERNAL_URL,
            ActionUrlPatterns.EXTERNAL_URL,
            ActionUrlPatterns.IGNORED_URL,
            ActionUrlPatterns.SKIPPED_URL,
            ActionUrlPatterns.TEL_URL,
            ActionUrlPatterns.FALLBACK_URL,
        )
        // The feedback and register-push patterns are advertised only when isPushEnabled is true.
        if (configurationManager.isPushEnabled) {
            supportedPatterns.add(ActionUrlPatterns.FEEDBACK_URL)
        }
        if (configurationManager.isPushEnabled) {
            supportedPatterns.add(ActionUrlPatterns.REGISTER_PUSH_URL)
        }

        supportedActionUrls = MutableStateFlow(supportedPatterns)
    }

    /**
     * Branch order sets precedence: if a string matched both TEL_URL and FALLBACK_URL, the
     * telephone branch would run because it is tested first, and unmatched strings return false.
     */
    override suspend fun handleActionUrl(actionUrl: ActionUrl): Boolean {
        return withContext(dispatcherProvider.main) {
            val actionUri: Uri = actionUrl.actionUri
            val actionUriString: String = actionUri.toString()
            // The external matcher is kept in a variable because handleExternalUrl reads group(1),
            // which needs the successful matches() call made in the when branch.
            val externalUrlMatcher: Matcher = ActionUrlPatterns.EXTERNAL_URL.matcher(actionUriString)
            when {
                ActionUrlPatterns.INTERNAL_URL.matcher(actionUriString).matches() -> {
                    handleInternalUrl(actionUriString)
                }

                ActionUrlPatterns.TEL_URL.matcher(actionUriString).matches() -> {
                    handleTelUrl(actionUri)
                }

                externalUrlMatcher.matches() -> {
                    handleExternalUrl(externalUrlMatcher)
                }

                MailTo.isMailTo(actionUriString) -> {
                    handleMailTo(actionUri)
                }

                ActionUrlPatterns.FEEDBACK_URL.matcher(actionUriString).matches() -> {
                    handleOpenFeedback()
                }

                ActionUrlPatterns.FALLBACK_URL.matcher(actionUriString).matches() -> {
                    handleFallbackUrl(actionUrl)
                }

                ActionUrlPatterns.REGISTER_PUSH_URL.matcher(actionUriString).matches() -> {
                    handleRegisterPush()
                }

                else -> false
            }
        }
    }

    /**
     * Percent-escapes in the captured group are decoded before opening, so "%2F" becomes "/"; only
     * ActivityNotFoundException is caught, turning into a logged false.
     */
    private fun handleExternalUrl(externalUrlMatcher: Matcher): Boolean {
        return try {
            val decodedUri = Uri.decode(externalUrlMatcher.group(1))
            ActivityUtils.openExternalUrl(mainActivity, decodedUri)
            true
        } catch (e: ActivityNotFoundException) {
            logger.warn { "Could not open action uri: ${e.message}" }
            false
        }
    }

    /**
     * ACTION_SENDTO with a bare "mailto:" data URI limits resolution to email apps, while the
     * recipients, subject and body travel as extras taken from MailtoParser.
     */
    private fun handleMailTo(actionUri: Uri): Boolean {
        return try {
            val mailtoParser = MailtoParser(actionUri)
            val mailIntent = Intent().apply {
                action = Intent.ACTION_SENDTO
                data = "mailto:".toUri()
                // Each field is added only when present and not blank, so an empty cc or subject
                // adds no extra at all.
                mailtoParser.path
                    ?.takeIf { mailTo: String -> mailTo.isNotBlank() }
                    ?.let { to: String ->
                        putExtra(Intent.EXTRA_EMAIL, arrayOf(to))
                    }
                mailtoParser.bcc
                    ?.takeIf { bcc: String -> bcc.isNotBlank() }
                    ?.let { bcc: String ->
                        putExtra(Intent.EXTRA_BCC, arrayOf(bcc))
                    }
                mailtoParser.cc
                    ?.takeIf { cc: String -> cc.isNotBlank() }
                    ?.let { cc: String ->
                        putExtra(Intent.EXTRA_CC, arrayOf(cc))
                    }
                mailtoParser.subject
                    ?.takeIf { subject: String -> subject.isNotBlank() }
                    ?.let { subject: String ->
                        putExtra(Intent.EXTRA_SUBJECT, subject)
                    }
                // The literal two-character sequence backslash-n is turned into a real line break,
                // so "Hi\nThanks" arrives in the mail app as two lines.
                mailtoParser.body
                    ?.takeIf { body: String -> body.isNotBlank() }
                    ?.let { body: String ->
                        putExtra(Intent.EXTRA_TEXT, body.replace("\\n", "\n"))
                    }
            }
            mainActivity.startActivity(mailIntent)
            true
        } catch (exception: ActivityNotFoundException) {
            logger.warn { "No email app found ${exception.message}" }
            // Besides logging, the user sees a long toast, and false tells the caller the URL was
            // not handled.
            Toast.makeText(mainActivity, "No email app found", Toast.LENGTH_LONG).show()
            false
        }
    }

    // Hands the action over to the manager again, targeting the fallback URL from the string resources.
    private suspend fun handleFallbackUrl(actionUrl: ActionUrl): Boolean {
        val deepLink = mainActivity.getString(R.string.fallback_target_url)
        val uri = deepLink.toUri().toPurpleAppUri()
        // The new ActionUrl keeps the original parameters and carries the incoming ActionUrl as
        // its third argument.
        return actionUrlManager.handleActionUrl(ActionUrl(uri, actionUrl.parameters, actionUrl))
    }

    private suspend fun handleOpenFeedback(): Boolean {
        // The flag is checked again here because handleActionUrl tests FEEDBACK_URL whether or not
        // that pattern was added to supportedActionUrls.
        return if (configurationManager.isPushEnabled) {
            try {
                val emailConfig = feedbackEmailHelper.getEmailConfig()

                val subject = feedbackEmailHelper.formattedEmailSubject()
                val text = feedbackEmailHelper.formattedEmailBody()

                // The "message/rfc822" type and chooser let the user pick an email app; any
                // exception from config lookup or the chooser yields false.
                ShareCompat.IntentBuilder(mainActivity)
                    .setType("message/rfc822")
                    .setEmailTo(emailConfig.recipients.to.toTypedArray())
                    .setEmailCc(emailConfig.recipients.cc.toTypedArray())
                    .setEmailBcc(emailConfig.recipients.bcc.toTypedArray())
                    .setChooserTitle(R.string.feedback_chooser_title)
                    .setSubject(subject)
                    .setText(text)
                    .startChooser()
                true
            } catch (e: Exception) {
                logger.warn { "Could not create share intent chooser: ${e.message}" }
                false
            }
        } else {
            logger.info { "Ignored feedback email action url, feedback emails are disabled" }
            false
        }
    }

    private suspend fun handleRegisterPush(): Boolean {
        // Returns true unconditionally once registerForPushes returns.
        mainActivity.registerForPushes()
        return true
    }

    @Suppress("ReturnCount")
    private fun handleTelUrl(actionUri: Uri): Boolean {
        @Suppress("SwallowedException")
        try {
            // ACTION_DIAL only pre-fills the dialer with the tel URI, so no call permission is
            // involved.
            mainActivity.startActivity(Intent(Intent.ACTION_DIAL, actionUri))
        } catch (exception: ActivityNotFoundException) {
            logger.warn { "No phone app found ${exception.message}" }

            // Without a phone app the user is sent to destination S instead, and the method still
            // reports true.
            navController.navigate(
                NavigationDirections.navigateToDestinationS(),
            )
        }
        return true
    }

    private fun handleInternalUrl(actionUriString: String): Boolean {
        // The URL doubles as the title; the title bar is hidden, controls are shown and opening
        // externally is disabled.
        val action = NavigationDirections.navigateToWeb(
            url = actionUriString,
            title = actionUriString,
            showTitleBar = false,
            showControls = true,
            allowOpenExternal = false,
        )
        NavigationHelper.navigate(navController, mainActivity, action)
        return true
    }

    /**
     * KLogging supplies the logger used by every warn and info call above.
     */
    companion object : KLogging()
}
