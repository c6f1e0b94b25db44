/*
 * Starts the app against the stub server with status available and waits for the home page. It
 * then hands action URLs to the activity's actionUrlManager and checks the intent each one starts,
 * using Robolectric's record of started activities. Share and feedback mail start an intent that
 * carries the intent they mean in EXTRA_INTENT, so the test reads that inner intent. The privacy
 * settings URL must be refused when no consent management platform is present.
 */
package com.raltalor.purple.android.actionurls

import android.content.Intent
import android.net.Uri
import com.raltalor.purple.android.MainActivity
import com.raltalor.purple.android.StartTestBase
import com.raltalor.purple.android.ui.web.WebFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The app's action URLs that leave the app (share, feedback mail, external URL, phone) and the intents they start. */
@RunWith(RobolectricTestRunner::class)
class AppActionUrlsTest : StartTestBase() {

    /**
     * The Boolean result says whether the URL was taken; the tests assert on it.
     */
    private fun MainActivity.handle(url: String) = actionUrlManager.handleActionUrlAsync(ActionUrl(Uri.parse(url)))

    /**
     * nextStartedActivity removes the intent it returns, so each call sees only activities started
     * since the last one. It is null until something starts, which waitFor polls for.
     */
    private fun MainActivity.started(what: String): Intent = waitFor(what) { shadowOf(this).nextStartedActivity }

    @Test
    fun `share app, feedback mail, external URL and tel start their intents`() {
        val activity = startApp()
        activity.waitFor("home") { screens.filterIsInstance<WebFragment>().firstOrNull() }

        assertTrue(activity.handle("purple://app/share"))
        val share = activity.started("share").getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SEND, share.action)
        // The shared text must contain the app's address on the stub server.
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT)!!.contains("http://127.0.0.1:8097/app/"))

        assertTrue(activity.handle("purple://app/feedback/mail/open"))
        val mail = activity.started("feedback").getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(listOf("feedback@purple.example"), mail.getStringArrayExtra(Intent.EXTRA_EMAIL)!!.toList())

        // The target URL travels encoded as one path segment, and the started intent carries it
        // decoded.
        assertTrue(activity.handle("purple://app/open/external/url/" + Uri.encode("https://example.com/a?b=c")))
        assertEquals("https://example.com/a?b=c", activity.started("external url").dataString)

        assertTrue(activity.handle("tel:+4912345"))
        val dial = activity.started("dial")
        assertEquals(Intent.ACTION_DIAL, dial.action)
        assertEquals("tel:+4912345", dial.dataString)
    }

    @Test
    fun `privacy settings are not taken without a consent management platform`() {
        val activity = startApp()
        activity.waitFor("home") { screens.filterIsInstance<WebFragment>().firstOrNull() }
        // false: this app declares no consent management platform.
        assertFalse(activity.handle("purple://app/consent/privacy_manager/open"))
    }

    companion object {
        @BeforeClass
        @JvmStatic
        fun startServer() = serve("available")
    }
}
