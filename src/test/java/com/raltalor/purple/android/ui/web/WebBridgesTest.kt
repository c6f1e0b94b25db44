/*
 * Calls each JavaScript interface of the kiosk home page's web view as the page would, through
 * WebBridgeTestBase. Every call gets a callback id, and its answer is the script the app
 * evaluates, as recorded by RecordingShadowWebView. Each test covers one interface with good calls
 * and with the error codes for bad or unknown input, compared with the served stub data. The last
 * test swaps the reader's fragment class through the nav host's fragment factory, so the route and
 * arguments of an opened issue can be read without the reader itself.
 */
package com.raltalor.purple.android.ui.web

import android.net.Uri
import android.webkit.WebResourceRequest
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentFactory
import androidx.navigation.fragment.NavHostFragment
import com.raltalor.purple.android.R
import com.raltalor.purple.android.app.purple.web.app.AppJavaScriptInterface
import com.raltalor.purple.android.bookmarks.PurpleBookmark
import com.raltalor.purple.android.kiosk.OpenContentParams
import com.raltalor.purple.android.ui.web.bookmark.BookmarkJavaScriptInterface
import com.raltalor.purple.android.ui.web.catalog.CatalogJavaScriptInterface
import com.raltalor.purple.android.ui.web.consent.ConsentJavaScriptInterface
import com.raltalor.purple.android.ui.web.content.ContentJavaScriptInterface
import com.raltalor.purple.android.ui.web.entitlement.EntitlementJavaScriptInterface
import com.raltalor.purple.android.ui.web.media.MediaJavaScriptInterface
import com.raltalor.purple.android.ui.web.store.StoreJavaScriptInterface
import java.io.File
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowMediaPlayer

/** The kiosk home page and the JavaScript interfaces its web view holds, called as the page calls them. */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [RecordingShadowWebView::class])
class WebBridgesTest : WebBridgeTestBase() {

    @Test
    fun `the web view's client serves the kiosk page from the app resources`() {
        val url = shadowOf(webView).lastLoadedUrl
        assertTrue(url, url.startsWith("purple://app/resource/dynamic/"))
        // A minimal GET request for the main frame, of the kind a WebView passes to its client.
        val request = object : WebResourceRequest {
            override fun getUrl(): Uri = Uri.parse(url)
            override fun isForMainFrame() = true
            override fun isRedirect() = false
            override fun hasGesture() = false
            override fun getMethod() = "GET"
            override fun getRequestHeaders() = emptyMap<String, String>()
        }
        val response = shadowOf(webView).webViewClient.shouldInterceptRequest(webView, request)
        // The response body must equal the kiosk index.html of the stub data on disk.
        assertEquals(File("stubs/server/data/resources/kiosk/index.html").readText(), response.data.reader().readText())
    }

    @Test
    fun `_app performs an action url, rejects bad params`() {
        val app = bridge<AppJavaScriptInterface>("_app")
        // A mailto URL counts as handled, so the answer has neither error nor result.
        assertEquals(Answer(false, null), answer { app.performActionUrl(it, """{"actionUrl":"mailto:kiosk@example.com"}""") })
        // Params that are not JSON give ILLEGAL_ARGUMENTS. A purple URL that no handler takes
        // gives NOT_HANDLED.
        assertEquals("ILLEGAL_ARGUMENTS", answer { app.performActionUrl(it, "{no json") }.errorCode)
        assertEquals("NOT_HANDLED", answer { app.performActionUrl(it, """{"actionUrl":"purple://app/nothing"}""") }.errorCode)
    }

    @Test
    fun `_catalog answers publications with their issues, products, menus, taxonomies, redirects, path segments`() {
        val catalog = bridge<CatalogJavaScriptInterface>("_catalog")
        val monthly = answer { catalog.getPublications(it, """{"filter":{"id":"purple-monthly"}}""") }.result
            .getJSONArray("items").getJSONObject(0)
        assertEquals("issue-2026-12", monthly.getJSONObject("contents").getJSONArray("items").getJSONObject(0).getString("id"))
        // Unreadable params are not an error for getPublications, which answers both publications.
        // getProducts, by contrast, refuses "{}".
        assertEquals(2, answer { catalog.getPublications(it, "no json") }.result.getJSONArray("items").length())
        val products = answer { catalog.getProducts(it, """{"productId":"purple-monthly-2026-11"}""") }.result
        assertEquals("issue-2026-11", products.getJSONArray("productInfos").getJSONObject(0).getString("id"))
        assertEquals("Purple Monthly", products.getJSONArray("publications").getJSONObject(0).getString("name"))
        assertEquals("ILLEGAL_ARGUMENTS", answer { catalog.getProducts(it, "{}") }.errorCode)
        // The first menu, the taxonomy total, the subscription count, the first content redirect
        // and the publication count are each checked against the served data.
        assertEquals("kiosk", answer { catalog.getMenus(it, "{}") }.result.getJSONArray("items").getJSONObject(0).getString("id"))
        assertEquals(2, answer { catalog.getTaxonomies(it, """{"enabled":true}""") }.result.getInt("total"))
        assertEquals(1, answer { catalog.getSubscriptions(it, "{}") }.result.getJSONArray("items").length())
        assertEquals("december", answer { catalog.getRedirects(it, """{"filter":{"type":"CONTENT"}}""") }.result.getJSONArray("items").getJSONObject(0).getString("id"))
        assertEquals(2, answer { catalog.getMetadata(it) }.result.getJSONObject("metadata").getInt("publicationCount"))
        // The answer is a JSON array, which result would fail to parse as an object, so the raw
        // json is checked.
        val segments = answer { catalog.lookupPathSegments(it, """{"paths":["december-2026","nothing"]}""") }.json
        // Paths keep their order, and an unknown path comes back with a null item.
        assertTrue(segments, segments!!.startsWith("""[{"path":"december-2026","item":{"id":"issue-2026-12"""") && segments.endsWith("""{"path":"nothing","item":null}]"""))
    }

    @Test
    fun `_consent answers the consent of a vendor`() {
        val consent = bridge<ConsentJavaScriptInterface>("_consent")
        val result = answer { consent.getConsent(it, """{"vendorId":"tracker"}""") }.result
        assertEquals("tracker", result.getString("vendorId"))
        // A JSON array in place of the params object is refused.
        assertEquals("ILLEGAL_ARGUMENTS", answer { consent.getConsent(it, "[]") }.errorCode)
    }

    @Test
    fun `_entitlement answers the user data`() {
        val entitlement = bridge<EntitlementJavaScriptInterface>("_entitlement")
        assertEquals("LOGGED_OUT", answer { entitlement.getUserData(it) }.result.getString("loginState"))
    }

    @Test
    fun `_store keeps subscription codes, prices answer unpaid`() {
        val store = bridge<StoreJavaScriptInterface>("_store")
        assertEquals(Answer(false, null), answer { store.addSubscriptionCode(it, """{"code":"spring"}""") })
        // Codes are compared without regard to case, so SPRING counts as a duplicate of spring.
        assertEquals("DUPLICATE_CODE", answer { store.addSubscriptionCode(it, """{"code":"SPRING"}""") }.errorCode)
        assertEquals("""{"codes":["SPRING"]}""", answer { store.getSubscriptionCodes(it) }.json)
        // Removing a code that was never added gives UNKNOWN_CODE.
        assertEquals("UNKNOWN_CODE", answer { store.removeSubscriptionCode(it, """{"code":"autumn"}""") }.errorCode)
        val prices = answer { store.getPrices(it, """{"productIds":["issue-2026-12"]}""") }
        // Prices need the billing service. Its missing connection comes back as an UNKNOWN error
        // carrying the billing client's message.
        assertTrue(prices.json, prices.errorCode == "UNKNOWN" && "Service connection is disconnected" in prices.json!!)
        assertEquals("ILLEGAL_ARGUMENTS", answer { store.getPrices(it, "{}") }.errorCode)
    }

    @Test
    fun `_store purchase answers unpaid`() {
        val purchase = answer { bridge<StoreJavaScriptInterface>("_store").purchase(it, """{"productId":"issue-2026-12"}""") }
        // The whole error JSON is compared, message included.
        assertEquals(Answer(true, """{"code":"UNKNOWN","message":"Service connection is disconnected. (Code -1) (BILLING_UNAVAILABLE)"}"""), purchase)
    }

    @Test
    fun `_media plays an audio file of the app resources`() {
        val media = bridge<MediaJavaScriptInterface>("_media")
        // The file's content does not matter to ShadowMediaPlayer. The media info provider gives
        // every source a duration of 60000 ms and no preparation delay.
        val file = File(activity.filesDir, "sound.mp3").apply { writeText("mp3") }
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(60_000, 0) }
        // A resource URL of a missing file gives NOT_FOUND, and play with nothing loaded gives
        // NOT_LOADED.
        assertEquals("NOT_FOUND", answer { media.load(it, """{"url":"resource://dynamic/kiosk/none.mp3"}""") }.errorCode)
        assertEquals("NOT_LOADED", answer { media.play(it) }.errorCode)
        assertEquals("ILLEGAL_ARGUMENTS", answer { media.load(it, "{}") }.errorCode)
        assertEquals("READY", answer { media.load(it, """{"url":"${Uri.fromFile(file)}","displayName":"Sound"}""") }.result.getString("state"))
        val playing = answer { media.play(it) }.result
        assertEquals("PLAYING", playing.getString("state"))
        // The duration is the 60000 ms set by the media info provider.
        assertEquals(60_000, playing.getLong("duration"))
        // Stopping returns the player to the NONE state.
        assertEquals("NONE", answer { media.stop(it) }.result.getString("state"))
    }

    @Test
    fun `_bookmark lists and deletes bookmarks`() {
        val bookmarks = home.purpleWebViewContext.bookmarkManager
        runBlocking {
            // Creates a bookmark on page 3 of the December issue, with no screenshot.
            bookmarks.createBookmarkWithScreenshot(PurpleBookmark("b1", "issue-2026-12", "December 2026", "ISSUE", page = 3), null)
        }
        val bookmark = bridge<BookmarkJavaScriptInterface>("_bookmark")
        val list = answer { bookmark.getBookmarks(it, null) }.result.getJSONArray("bookmarks")
        // The four fields are joined into one string, so a single assertion covers them.
        assertEquals("b1 issue-2026-12 ISSUE 3", list.getJSONObject(0).run { "${getString("id")} ${getString("issueId")} ${getString("issueType")} ${getInt("page")}" })
        // Deleting an unknown id gives NOT_FOUND, before the real delete of b1.
        assertEquals("NOT_FOUND", answer { bookmark.deleteBookmark(it, """{"id":"b2"}""") }.errorCode)
        assertEquals("ILLEGAL_ARGUMENTS", answer { bookmark.openBookmark(it, "no json") }.errorCode)
        assertEquals(Answer(false, null), answer { bookmark.deleteBookmark(it, """{"id":"b1"}""") })
        // The deletion is checked in the bookmark manager as well, not only in the answer.
        assertFalse(runBlocking { bookmarks.getAllBookmarks() }.any { it.id == "b1" })
    }

    @Test
    fun `_content answers content states, starts, pauses and deletes a download, lists local contents`() {
        val content = bridge<ContentJavaScriptInterface>("_content")
        // Each contentId maps to its state, and an issue that was never downloaded is
        // NOT_INSTALLED.
        val states = answer { content.getContentStates(it, """{"contentVersions":[{"contentId":"issue-2026-12","version":1}]}""") }.result
        assertEquals("NOT_INSTALLED", states.getJSONObject("issue-2026-12").getString("installState"))
        assertEquals("ILLEGAL_ARGUMENTS", answer { content.getContentStates(it, "no json") }.errorCode)
        // Before any download, deleting an unknown id gives NOT_FOUND and opening a missing issue
        // gives NO_ISSUES_FOUND.
        assertEquals("NOT_FOUND", answer { content.deleteDownload(it, """{"contentId":"no-issue"}""") }.errorCode)
        assertEquals("NO_ISSUES_FOUND", answer { content.open(it, """{"issueIds":["no-issue"]}""") }.errorCode)
        // issue-2026-11 needs a payment, so its download is refused with PAYMENT_REQUIRED, while
        // the download of issue-2026-12 starts.
        assertEquals("PAYMENT_REQUIRED", answer { content.startDownload(it, """{"contentId":"issue-2026-11"}""") }.errorCode)
        assertEquals(Answer(false, null), answer { content.startDownload(it, """{"contentId":"issue-2026-12"}""") })
        assertEquals(Answer(false, null), answer { content.pauseDownload(it, """{"contentId":"issue-2026-12"}""") })
        // After the start the issue is listed among the local contents, so it can then be deleted.
        val local = answer { content.getLocalContents(it) }.json
        assertTrue(local, local!!.startsWith("""[{"id":"issue-2026-12""""))
        assertEquals(Answer(false, null), answer { content.deleteDownload(it, """{"contentId":"issue-2026-12"}""") })
    }

    @Test
    fun `_bookmark and _content open an issue on the reader's route`() {
        // The reader's screen is stood in for by an empty fragment: what is checked is the route and its arguments
        val navHost = activity.supportFragmentManager.findFragmentById(R.id.nav_host_fragment) as NavHostFragment
        // Set before any navigation to the reader, so the nav host creates an empty Fragment for
        // ContentLoaderFragment and every other class as usual.
        navHost.childFragmentManager.fragmentFactory = object : FragmentFactory() {
            override fun instantiate(classLoader: ClassLoader, className: String): Fragment =
                if (className.endsWith(".ContentLoaderFragment")) Fragment() else super.instantiate(classLoader, className)
        }
        // Waits until the nav controller is on contentLoaderFragment, then reads the
        // OpenContentParams the route was given.
        fun openedContent(): OpenContentParams = activity.waitFor("reader") {
            navHost.childFragmentManager.primaryNavigationFragment?.takeIf { navController.currentDestination?.id == R.id.contentLoaderFragment }
        }.requireArguments().getSerializable("openContentParams") as OpenContentParams
        runBlocking {
            home.purpleWebViewContext.bookmarkManager
                .createBookmarkWithScreenshot(PurpleBookmark("b1", "issue-2026-12", "December 2026", "ISSUE", page = 3), null)
        }
        // Fixed callback ids are enough here because the answers are not awaited. The open is
        // checked through the route instead.
        bridge<BookmarkJavaScriptInterface>("_bookmark").openBookmark("open_bookmark", """{"id":"b1"}""")
        assertEquals("issue-2026-12 3", openedContent().run { "$contentId ${pageInfo?.pageIndex}" })
        // After going back, findHome waits again for the home fragment with a view and for its web
        // view, before the next bridge call.
        activity.navController.popBackStack()
        findHome()
        bridge<ContentJavaScriptInterface>("_content").open("open_issue", """{"issueIds":["issue-2026-12"]}""")
        // Opened through _content, the issue carries ISSUE as its tracking source.
        assertEquals("issue-2026-12 ISSUE", openedContent().run { "$contentId ${trackingConfig.source}" })
    }

    /**
     * Runs once before the class's tests, through the base class's serve with the status
     * "available".
     */
    companion object {
        @BeforeClass
        @JvmStatic
        fun startServer() = serve("available")
    }
}
