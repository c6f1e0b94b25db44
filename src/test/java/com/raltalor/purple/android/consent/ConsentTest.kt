/*
 * Drives the consent flow through the real screens under Robolectric. openHome waits for the
 * consent view on the splash screen, keeps its text, presses Decline and waits for the home page.
 * Both tests read `activity` and `consentText`, so they only work after openHome has run. They
 * read the stored choice back through the `_consent` JavaScript bridge rather than from the views.
 * The second test opens the privacy manager by action URL, presses Accept and expects the bridge's
 * answer to turn true.
 */
package com.raltalor.purple.android.consent

import android.net.Uri
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.core.view.children
import com.raltalor.purple.android.R
import com.raltalor.purple.android.StandInConsentApplication
import com.raltalor.purple.android.actionurls.ActionUrl
import com.raltalor.purple.android.cmp.PrivacyManagerDialogFragment
import com.raltalor.purple.android.ui.splash.SplashFragment
import com.raltalor.purple.android.ui.web.RecordingShadowWebView
import com.raltalor.purple.android.ui.web.WebBridgeTestBase
import com.raltalor.purple.android.ui.web.consent.ConsentJavaScriptInterface
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** The consent screen at the start and the privacy settings, with the consent-platform stand-in declared as the start declares it. */
@RunWith(RobolectricTestRunner::class)
@Config(application = StandInConsentApplication::class, shadows = [RecordingShadowWebView::class])
class ConsentTest : WebBridgeTestBase() {

    /**
     * Set in openHome from the first TextView of the consent view. Reading it before openHome has
     * run throws UninitializedPropertyAccessException.
     */
    private lateinit var consentText: CharSequence

    /** The first start shows the consent view on the splash; Decline goes on to the home page. */
    override fun openHome() {
        activity = startApp()
        // The lambda yields null while the splash's consent container is hidden or has no child.
        // The consent view itself is that container's first child.
        val consent = activity.waitFor("consent view") {
            screens.filterIsInstance<SplashFragment>().firstOrNull()?.view?.findViewById<ViewGroup>(R.id.consent_screen_container)
                ?.takeIf { it.visibility == View.VISIBLE && it.childCount > 0 }?.getChildAt(0) as ViewGroup?
        }
        // Only direct children are searched. first() throws NoSuchElementException if none of them
        // is a TextView.
        consentText = consent.children.filterIsInstance<TextView>().first().text
        // Declining here is why the first test expects vendorGrant to be false.
        consent.click("Decline")
        findHome()
    }

    /**
     * single throws when no button, or more than one, directly under the group has exactly this
     * text. A renamed or duplicated label therefore fails the test here.
     */
    private fun ViewGroup.click(label: String) = children.filterIsInstance<Button>().single { it.text == label }.performClick()

    /**
     * Asks the `_consent` bridge, through answer, for the analytics vendor's consent. It reads the
     * boolean vendorGrant from the result, which reflects the choice stored last.
     */
    private fun vendorGrant(): Boolean = answer { bridge<ConsentJavaScriptInterface>("_consent").getConsent(it, """{"vendorId":"analytics"}""") }
        .result.getBoolean("vendorGrant")

    @Test
    fun `the first start shows the consent view, after Decline the home page, and _consent answers the vendor declined`() {
        assertTrue(consentText.isNotEmpty())
        assertEquals(false, vendorGrant())
    }

    @Test
    fun `the privacy settings link opens the privacy view, Accept changes the answer`() {
        // assertTrue fails unless handleActionUrlAsync reports that it handled the privacy manager
        // URL.
        assertTrue(activity.actionUrlManager.handleActionUrlAsync(ActionUrl(Uri.parse("purple://app/consent/privacy_manager/open"))))
        val privacy = activity.waitFor("privacy view") {
            // The dialog fragment's root is cast to ViewGroup. Its first child holds the buttons
            // clicked below.
            screens.filterIsInstance<PrivacyManagerDialogFragment>().firstOrNull()?.view?.let { it as ViewGroup }?.getChildAt(0) as ViewGroup?
        }
        privacy.click("Accept")
        // takeIf turns false into null, so the wait lasts until no PrivacyManagerDialogFragment is
        // left. The grant is only read after the dialog is gone.
        activity.waitFor("privacy view closed") { screens.none { it is PrivacyManagerDialogFragment }.takeIf { it } }
        assertEquals(true, vendorGrant())
    }

    companion object {
        /**
         * Runs once before any test of the class, so both tests use the same server with the
         * "available" data.
         */
        @BeforeClass
        @JvmStatic
        fun startServer() = serve("available")
    }
}
