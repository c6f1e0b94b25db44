/*
 * Calls the _entitlement, _store and _catalog JavaScript interfaces directly and checks their
 * answers against the stub server's data: login, user data and logout, refused logins, and a
 * subscription code that flips a publication's purchased flag. Config puts RecordingShadowWebView
 * in place as the web view shadow.
 */
package com.raltalor.purple.android.ui.web

import com.raltalor.purple.android.ui.web.catalog.CatalogJavaScriptInterface
import com.raltalor.purple.android.ui.web.entitlement.EntitlementJavaScriptInterface
import com.raltalor.purple.android.ui.web.store.StoreJavaScriptInterface
import org.junit.Assert.assertEquals
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** Login through `_entitlement` and subscription codes through `_store`, checked by the stub server's data. */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [RecordingShadowWebView::class])
class EntitlementAndCodesTest : WebBridgeTestBase() {

    @Test
    fun `_entitlement logs in with good credentials, stores the token, answers the user data, and logs out`() {
        val entitlement = bridge<EntitlementJavaScriptInterface>("_entitlement")
        val login = answer { entitlement.login(it, """{"username":"reader@example.com","password":"purple"}""") }.result
        assertEquals("access-1", login.getString("accessToken"))
        // The token from the answer is also the one held by the entitlement manager of the home
        // screen's web view context.
        assertEquals("access-1", home.purpleWebViewContext.entitlementManager.accessToken)
        val user = answer { entitlement.getUserData(it) }.result
        // Joins the state, the name and the roles array's JSON text into one string so that one
        // assertion checks all three.
        assertEquals("LOGGED_IN reader@example.com [\"subscriber\"]", "${user.getString("loginState")} ${user.getString("loginName")} ${user.getJSONArray("roles")}")
        answer { entitlement.logout(it) }
        assertEquals("LOGGED_OUT", answer { entitlement.getUserData(it) }.result.getString("loginState"))
    }

    @Test
    fun `_entitlement refuses wrong credentials and a deactivated user`() {
        val entitlement = bridge<EntitlementJavaScriptInterface>("_entitlement")
        // A wrong password and an unknown user both give INVALID_CREDENTIALS, while the
        // deactivated account gets its own code.
        assertEquals("INVALID_CREDENTIALS", answer { entitlement.login(it, """{"username":"reader@example.com","password":"red"}""") }.errorCode)
        assertEquals("INVALID_CREDENTIALS", answer { entitlement.login(it, """{"username":"nobody","password":"purple"}""") }.errorCode)
        assertEquals("USER_DEACTIVATED", answer { entitlement.login(it, """{"username":"former@example.com","password":"purple"}""") }.errorCode)
        // None of the refused logins leaves a logged-in state behind.
        assertEquals("LOGGED_OUT", answer { entitlement.getUserData(it) }.result.getString("loginState"))
    }

    @Test
    fun `_store keeps a valid subscription code, which unlocks its content, and refuses an invalid one`() {
        val store = bridge<StoreJavaScriptInterface>("_store")
        val catalog = bridge<CatalogJavaScriptInterface>("_catalog")
        // Reads the purchased flag of the first content item of the first publication that the id
        // filter returns.
        fun weeklyPurchased() = answer { catalog.getPublications(it, """{"filter":{"id":"purple-weekly"}}""") }.result
            .getJSONArray("items").getJSONObject(0).getJSONObject("contents").getJSONArray("items").getJSONObject(0).getBoolean("purchased")
        assertEquals(false, weeklyPurchased())
        assertEquals("INVALID_CODE", answer { store.addSubscriptionCode(it, """{"code":"autumn"}""") }.errorCode)
        // The good code is accepted: its answer equals Answer(false, null), unlike the error
        // answer above.
        assertEquals(Answer(false, null), answer { store.addSubscriptionCode(it, """{"code":"spring"}""") })
        // The code comes back upper-cased, as SPRING, and only the accepted one is kept.
        assertEquals("""{"codes":["SPRING"]}""", answer { store.getSubscriptionCodes(it) }.json)
        assertEquals(true, weeklyPurchased())
    }

    companion object {
        @BeforeClass
        @JvmStatic
        fun startServer() = serve("available")
    }
}
