/*
 * Drives the HTML login screen and a start with a restricted kiosk. The first test keeps the
 * ActivityController so that purple links can be delivered as new intents. It then logs in through
 * the page's _entitlement JavaScript interface and checks the stored token and the screens that
 * follow. RestrictedKioskResources shadows Resources so that R.bool.kiosk_restricted reads true,
 * and RestrictedKioskLoginTest applies it through @Config to check the login screen shown at
 * start.
 */
package com.raltalor.purple.android.ui.entitlement

import android.content.Intent
import android.content.res.Resources
import android.net.Uri
import com.raltalor.purple.android.MainActivity
import com.raltalor.purple.android.R
import com.raltalor.purple.android.StartTestBase
import com.raltalor.purple.android.entitlement.LoginMode
import com.raltalor.purple.android.ui.settings.SettingsFragment
import com.raltalor.purple.android.ui.web.PurpleWebView
import com.raltalor.purple.android.ui.web.WebFragment
import com.raltalor.purple.android.ui.web.entitlement.EntitlementJavaScriptInterface
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.annotation.RealObject
import org.robolectric.shadows.ShadowResources
import org.robolectric.util.reflector.Direct
import org.robolectric.util.reflector.ForType
import org.robolectric.util.reflector.Reflector.reflector

/** The HTML login screen: opened by the login link, it shows the login page of the app resources; its login closes it. */
@RunWith(RobolectricTestRunner::class)
class EntitlementLoginTest : StartTestBase() {

    @Test
    fun `the login link shows the login page, whose login stores the token and opens the home page`() {
        // Built here instead of by startApp, because newIntent needs the controller.
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        val activity = controller.get()
        activity.waitFor("home") { screens.filterIsInstance<WebFragment>().firstOrNull() }
        controller.newIntent(Intent(Intent.ACTION_VIEW, Uri.parse("purple://kiosk/entitlement/login/open")))
        // requireView throws on a fragment whose view does not exist yet, so the wait also
        // requires the view.
        val login = activity.waitFor("login screen") { screens.filterIsInstance<HtmlEntitlementLoginFragment>().firstOrNull()?.takeIf { it.view != null } }
        val webView = login.requireView().findViewById<PurpleWebView>(R.id.web_view)
        assertEquals(activity.getString(R.string.uix_entitlement_login_url), activity.waitFor("login page") { shadowOf(webView).lastLoadedUrl })
        // The wait lasts until the app resources hold entitlement/login.html, which the next check
        // reads.
        val page = activity.waitFor("downloaded login page") { login.purpleWebViewContext.appResourcesManager.getFile("entitlement/login.html") }
        assertTrue(page.readText().contains("purple.call('_entitlement', 'login', {username:"))

        (shadowOf(webView).getJavascriptInterface("_entitlement") as EntitlementJavaScriptInterface)
            .login("login_1", """{"username":"reader@example.com","password":"purple"}""")
        activity.waitFor("home after login") { screens.filterIsInstance<WebFragment>().firstOrNull() }
        // The token "access-1" is what the served data gives for these credentials, and the login
        // screen's context reads it from its entitlement manager.
        assertEquals("access-1", login.purpleWebViewContext.entitlementManager.accessToken)
        assertEquals(emptyList<HtmlEntitlementLoginFragment>(), activity.screens.filterIsInstance<HtmlEntitlementLoginFragment>())
        // A link sent after the login must still navigate, with settings becoming the last screen.
        controller.newIntent(Intent(Intent.ACTION_VIEW, Uri.parse("purple://app/settings/open")))
        activity.waitFor("a link after the login") { screens.lastOrNull() as? SettingsFragment }
    }

    companion object {
        @BeforeClass
        @JvmStatic
        fun startServer() = serve("available")
    }
}

/** The app's resources with a restricted kiosk (`R.bool.kiosk_restricted`): only entitled users reach the kiosk. */
@Implements(Resources::class)
class RestrictedKioskResources : ShadowResources() {
    /**
     * Robolectric injects the Resources instance that this shadow belongs to, which the reflector
     * call needs.
     */
    @field:RealObject
    lateinit var resources: Resources

    @ForType(Resources::class)
    interface Original {
        @Direct
        fun getBoolean(id: Int): Boolean
    }

    /**
     * kiosk_restricted always reads true, and the real resources are not asked for that id. Every
     * other id is answered by the real resources.
     */
    @Implementation
    fun getBoolean(id: Int): Boolean = id == R.bool.kiosk_restricted || reflector(Original::class.java, resources).getBoolean(id)
}

/**
 * The shadow applies only to this class's tests, so other test classes read kiosk_restricted from
 * the resources as they are.
 */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [RestrictedKioskResources::class])
class RestrictedKioskLoginTest : StartTestBase() {

    @Test
    fun `a restricted kiosk shows the login page at start`() {
        val login = startApp().waitFor("login screen") { screens.filterIsInstance<HtmlEntitlementLoginFragment>().firstOrNull() }
        // The screen was opened with the APP_START_LOGIN mode in its navigation arguments.
        assertEquals(LoginMode.APP_START_LOGIN, login.navArgs.mode)
    }

    companion object {
        @BeforeClass
        @JvmStatic
        fun startServer() = serve("available")
    }
}
