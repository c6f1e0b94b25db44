package com.raltalor.purple.android.ui.entitlement

import android.content.Intent
import android.net.Uri
import com.raltalor.purple.android.MainActivity
import com.raltalor.purple.android.R
import com.raltalor.purple.android.StartTestBase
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

/** The HTML login screen: opened by the login link, it shows the login page of the app resources; its login closes it. */
@RunWith(RobolectricTestRunner::class)
class EntitlementLoginTest : StartTestBase() {

    @Test
    fun `the login link shows the login page, whose login stores the token and opens the home page`() {
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        val activity = controller.get()
        activity.waitFor("home") { screens.filterIsInstance<WebFragment>().firstOrNull() }
        controller.newIntent(Intent(Intent.ACTION_VIEW, Uri.parse("purple://kiosk/entitlement/login/open")))
        val login = activity.waitFor("login screen") { screens.filterIsInstance<HtmlEntitlementLoginFragment>().firstOrNull()?.takeIf { it.view != null } }
        val webView = login.requireView().findViewById<PurpleWebView>(R.id.web_view)
        assertEquals(activity.getString(R.string.uix_entitlement_login_url), activity.waitFor("login page") { shadowOf(webView).lastLoadedUrl })
        val page = activity.waitFor("downloaded login page") { login.purpleWebViewContext.appResourcesManager.getFile("entitlement/login.html") }
        assertTrue(page.readText().contains("purple.call('_entitlement', 'login', {username:"))

        (shadowOf(webView).getJavascriptInterface("_entitlement") as EntitlementJavaScriptInterface)
            .login("login_1", """{"username":"reader@example.com","password":"purple"}""")
        activity.waitFor("home after login") { screens.filterIsInstance<WebFragment>().firstOrNull() }
        assertEquals("access-1", login.purpleWebViewContext.entitlementManager.accessToken)
        assertEquals(emptyList<HtmlEntitlementLoginFragment>(), activity.screens.filterIsInstance<HtmlEntitlementLoginFragment>())
    }

    companion object {
        @BeforeClass
        @JvmStatic
        fun startServer() = serve("available")
    }
}
