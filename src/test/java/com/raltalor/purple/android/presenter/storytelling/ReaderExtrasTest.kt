/*
 * Covers the reader's extra features on one downloaded issue. Every test begins with openReader,
 * which runs the download through DownloadService, opens the issue by action URL and waits for the
 * first page's text. Helpers find the IssuePagerFragment nested in the ContentLoaderFragment, wait
 * for the pager's current item, and read the latest toast or the text of a started share intent.
 * Action URLs go through the kiosk's actionUrlManager, while storytelling actions are handed
 * straight to the pager's onStorytellingAction. Each outcome is checked through views, toasts, a
 * popup window, stored bookmarks or started activities.
 */
package com.raltalor.purple.android.presenter.storytelling

import android.net.Uri
import android.view.View
import android.widget.TextView
import androidx.viewpager.widget.ViewPager
import androidx.work.testing.WorkManagerTestInitHelper
import com.raltalor.purple.android.MainActivity
import com.raltalor.purple.android.PurpleApplication
import com.raltalor.purple.android.R
import com.raltalor.purple.android.StartTestBase
import com.raltalor.purple.android.actionurls.ActionUrl
import com.raltalor.purple.android.content.IssueInstallState
import com.raltalor.purple.android.content.manager.downloads.DownloadService
import com.raltalor.purple.android.ui.web.PurpleWebViewContext
import com.raltalor.purple.android.ui.web.WebFragment
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import android.content.Intent
import androidx.recyclerview.widget.RecyclerView
import com.raltalor.purple.android.ui.web.IssueContentRequestHandler
import com.raltalor.purple.storytellingengine.android.widget.action.STJumpToPageAction
import com.raltalor.purple.storytellingengine.android.widget.action.STOpenFileAction
import com.raltalor.purple.storytellingengine.android.widget.action.STOpenWebUrlAction
import com.raltalor.purple.storytellingengine.android.widget.action.STOpenActionUrlAction

/** The reader's extras on the open issue-2026-12: bookmarks, table of contents, sharing, storytelling actions. */
@RunWith(RobolectricTestRunner::class)
class ReaderExtrasTest : StartTestBase() {

    /**
     * A getter that casts the current Robolectric application on each read.
     */
    private val application get() = RuntimeEnvironment.getApplication() as PurpleApplication

    /**
     * Both this field and kiosk are set by openReader, and the helpers read them. Every test must
     * therefore call openReader first.
     */
    private lateinit var activity: MainActivity
    private lateinit var kiosk: PurpleWebViewContext

    /** Starts the app, downloads issue-2026-12 as the kiosk page does and opens it on page 1. */
    private fun openReader() {
        activity = startApp()
        kiosk = activity.waitFor("home") { screens.filterIsInstance<WebFragment>().firstOrNull() }.purpleWebViewContext
        val issue = runBlocking {
            checkNotNull(kiosk.downloadableIssueService.getIssue("issue-2026-12")).also {
                kiosk.issueContentManager.addOrUpdateIssue(it)
                kiosk.issueContentManager.downloadIssue(it, false)
            }
        }
        // Pops recorded service starts until it finds the DownloadService intent. first() fails if
        // the sequence reaches null without one.
        val intent = generateSequence { shadowOf(application).nextStartedService }
            .first { it.component?.className == DownloadService::class.java.name }
        // Robolectric only records the start. Building the service with that intent and calling
        // startCommand is what performs the download.
        Robolectric.buildService(DownloadService::class.java, intent).create().startCommand(0, 1)
        activity.waitFor("installed") {
            runBlocking { kiosk.issueContentManager.getIssueState(issue.contentId, issue.version) }
                .takeIf { it.installState == IssueInstallState.COMPLETELY_INSTALLED }
        }
        // The issue is opened only once it is installed. Waiting for the page text confirms that
        // the reader showed the first page.
        open("purple://kiosk/issue/issue-2026-12/open")
        pageShows("Winter light over the harbour")
    }

    private fun open(link: String) {
        // The Boolean result of handleActionUrlAsync is ignored. Each test checks the outcome by
        // waiting on the UI instead.
        kiosk.actionUrlManager.handleActionUrlAsync(ActionUrl(Uri.parse(link)))
    }

    /**
     * The pager is a child fragment of the ContentLoaderFragment, so it is looked up in that
     * fragment's childFragmentManager, not among screens.
     */
    private fun pager(): IssuePagerFragment = activity.waitFor("reader") {
        screens.filterIsInstance<ContentLoaderFragment>().firstOrNull()
            ?.childFragmentManager?.fragments?.filterIsInstance<IssuePagerFragment>()?.firstOrNull()
    }

    private fun pageShows(text: String) = activity.waitFor("page text '$text'") {
        // Yields the first visible text that contains the substring, or null until one exists. It
        // uses the texts helper defined with ReaderTest.
        texts(screens.filterIsInstance<ContentLoaderFragment>().firstOrNull()?.view).firstOrNull { it.contains(text) }
    }

    /** Waits until the pager shows the page at [index] (its current item). */
    private fun showsPage(index: Int) = activity.waitFor("page at $index shown") {
        // The wait lasts until currentItem equals the index. Indexes are 0-based, so the first
        // page is index 0.
        pager().view?.findViewById<ViewPager>(R.id.pager_storytelling_pages)?.currentItem?.takeIf { it == index }
    }

    private fun toast(): String? =
        ShadowToast.getLatestToast()?.view?.findViewById<TextView>(R.id.toast_text)?.text?.toString()

    @Test
    fun `the bookmark menu item adds the page and, pressed again, removes it`() {
        openReader()
        // Clicks the bookmark item of the activity's options menu as a user tap would.
        shadowOf(activity).clickMenuItem(R.id.menu_bookmark)
        activity.waitFor("bookmark added") { toast()?.takeIf { it == "Bookmark added" } }
        val bookmarks = runBlocking { kiosk.bookmarkManager.getAllBookmarks() }
        // The first page is stored as page 0.
        assertEquals(listOf(0), bookmarks.map { it.page })
        // Waits for the item's title to switch to the remove-bookmark string before the second
        // click, so that click acts on the updated item.
        activity.waitFor("menu item 'remove'") {
            pager().bookmarkMenuItem?.takeIf { it.title == getString(R.string.menu_remove_bookmark) }
        }
        shadowOf(activity).clickMenuItem(R.id.menu_bookmark)
        activity.waitFor("bookmark removed") { toast()?.takeIf { it == "Bookmark removed" } }
        assertEquals(0, runBlocking { kiosk.bookmarkManager.getAllBookmarks() }.size)
    }

    @Test
    fun `the table of contents opens from its link and an entry opens its page`() {
        openReader()
        open("purple://content/toc/open")
        // The table of contents is shown in a popup window whose content view is the RecyclerView.
        // The list is used only once it is attached to a window.
        val list = activity.waitFor("toc shown") {
            (shadowOf(application).latestPopupWindow?.contentView as? RecyclerView)?.takeIf { it.isAttachedToWindow }
        }
        // The list is measured and laid out at 800 by 800 by hand, because
        // findViewHolderForAdapterPosition returns null for items that are not laid out.
        list.measure(View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 800, 800)
        // Adapter position 1 is the second entry, so tapping it must move the pager to index 1.
        checkNotNull(list.findViewHolderForAdapterPosition(1)).itemView.performClick()
        showsPage(1)
    }

    @Test
    fun `the issue is shared with the text and link the sharing manager builds`() {
        openReader()
        open("purple://content/issue/share")
        // Sharing the issue carries only its link, with no page text before it.
        assertEquals("http://127.0.0.1:8097/content/issue-2026-12", sharedText())
    }

    @Test
    fun `the shown page and a page by its alias are shared with their text and link`() {
        openReader()
        open("purple://content/share")
        // A page share holds the page's text, a space, and then the link. For a page found by
        // alias, the alias is appended to the link as a last path segment.
        assertEquals("Winter light over the harbour http://127.0.0.1:8097/content/issue-2026-12", sharedText())
        open("purple://content/page/alias/editorial/share")
        assertEquals("A year of stories http://127.0.0.1:8097/content/issue-2026-12/editorial", sharedText())
    }

    /**
     * The share is a chooser activity that wraps the real intent in EXTRA_INTENT, and the text is
     * read from that inner intent. nextStartedActivity pops, so each share is read once.
     */
    private fun sharedText(): String? = activity.waitFor("share dialog") { shadowOf(activity).nextStartedActivity }
        .getParcelableExtra<Intent>(Intent.EXTRA_INTENT)?.getStringExtra(Intent.EXTRA_TEXT)

    @Test
    fun `storytelling actions jump to a page by id and by jump link`() {
        openReader()
        // A jump by page id. That id names the second page, so index 1 is expected.
        pager().onStorytellingAction(STJumpToPageAction().apply { value = "issue-2026-12-editorial" })
        showsPage(1)
        // A jump link by index brings the pager back to index 0.
        pager().onStorytellingAction(STOpenActionUrlAction().apply { text = "purple://content/bundle/current/page/index/0/jump" })
        showsPage(0)
    }

    @Test
    fun `a jump to a page that does not exist keeps the page shown`() {
        openReader()
        pager().onStorytellingAction(STJumpToPageAction().apply { value = "no-such-page" })
        pager().onStorytellingAction(STOpenActionUrlAction().apply { text = "purple://content/bundle/current/page/alias/nowhere/jump" })
        // Idling the main looper lets both jump attempts finish before the check, so a pager that
        // had moved would be caught.
        shadowOf(android.os.Looper.getMainLooper()).idle()
        showsPage(0)
    }

    @Test
    fun `storytelling actions open a file of the issue and a web URL in the web screen or the browser`() {
        openReader()
        // An internal file action opens a WebFragment nested in the ContentLoaderFragment. Its url
        // argument is the issue content URI built for the path without its leading slash.
        pager().onStorytellingAction(STOpenFileAction().apply { path = "/images/cover.png"; target = STOpenFileAction.Target.INTERNAL })
        val file = activity.waitFor("file") {
            screens.filterIsInstance<ContentLoaderFragment>().firstOrNull()
                ?.childFragmentManager?.fragments?.filterIsInstance<WebFragment>()?.firstOrNull()
        }
        assertEquals(IssueContentRequestHandler.createUri("issue-2026-12", "images/cover.png").toString(), file.requireArguments().getString("url"))
        // An external web action starts an ACTION_VIEW activity with the URL as its data.
        pager().onStorytellingAction(STOpenWebUrlAction().apply { path = "https://example.com/b"; target = STOpenWebUrlAction.Target.EXTERNAL })
        val view = activity.waitFor("browser") { shadowOf(activity).nextStartedActivity }
        assertEquals(Intent.ACTION_VIEW to "https://example.com/b", view.action to view.dataString)
        // An internal web action instead opens a WebFragment among screens, with the URL as its
        // url argument.
        pager().onStorytellingAction(STOpenWebUrlAction().apply { path = "https://example.com/a"; target = STOpenWebUrlAction.Target.INTERNAL })
        activity.waitFor("web screen") {
            screens.filterIsInstance<WebFragment>().firstOrNull { it.requireArguments().getString("url") == "https://example.com/a" }
        }
    }

    companion object {
        /**
         * Starts the server once for the whole class, with the "available" data set.
         */
        @BeforeClass
        @JvmStatic
        fun startServer() = serve("available")
    }
}
