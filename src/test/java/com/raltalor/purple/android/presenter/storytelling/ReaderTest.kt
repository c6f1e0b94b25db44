/*
 * Holds the reader tests and the texts helper that ReaderExtrasTest also uses. Each test starts
 * the app and takes the kiosk context from the home WebFragment. Where a download is needed, it
 * runs DownloadService from the recorded start intent and waits for the wanted install state. The
 * issue is then opened by an action URL launched in the activity's lifecycleScope. Checks poll the
 * ContentLoaderFragment's views for shown text, the pager's current item, the widget sizes after
 * layout, the web view widget's JavaScript interfaces, or the error container for issues that are
 * not downloaded or failed to index.
 */
package com.raltalor.purple.android.presenter.storytelling

import android.net.Uri
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.TextView
import androidx.lifecycle.lifecycleScope
import androidx.viewpager.widget.ViewPager
import androidx.work.testing.WorkManagerTestInitHelper
import com.bluejamesbond.text.DocumentView
import com.raltalor.purple.android.MainActivity
import com.raltalor.purple.android.PurpleApplication
import com.raltalor.purple.android.R
import com.raltalor.purple.android.StartTestBase
import com.raltalor.purple.android.actionurls.ActionUrl
import com.raltalor.purple.android.content.IssueInstallState
import com.raltalor.purple.android.content.manager.downloads.DownloadService
import com.raltalor.purple.android.ui.web.PurpleWebViewContext
import com.raltalor.purple.android.ui.web.RecordingShadowWebView
import com.raltalor.purple.android.ui.web.issue.IssueJavaScriptInterface
import com.raltalor.purple.android.ui.web.WebFragment
import com.raltalor.purple.storytellingengine.android.view.StorytellingView
import com.raltalor.purple.storytellingengine.android.widget.text.StorytellingTextView
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadow.api.Shadow

/** The texts the views under [view] show (also read by ReaderExtrasTest). */
internal fun texts(view: View?): List<String> = when {
    // A view that is not VISIBLE stops the walk, so nothing in its subtree is collected, whether
    // it is INVISIBLE or GONE.
    view == null || view.visibility != View.VISIBLE -> emptyList()
    view is TextView -> listOf(view.text.toString())
    // DocumentView text is collected as a single entry, just like a TextView's.
    view is DocumentView -> listOf(view.text.toString())
    // Children are walked depth-first in index order, so the list follows the order of the view
    // tree.
    view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
    else -> emptyList()
}

/** The reader: a downloaded issue opens from its link and shows its pages; an issue it cannot show, the error view. */
@RunWith(RobolectricTestRunner::class)
class ReaderTest : StartTestBase() {

    private val application get() = RuntimeEnvironment.getApplication() as PurpleApplication

    private fun MainActivity.kiosk(): PurpleWebViewContext =
        waitFor("home") { screens.filterIsInstance<WebFragment>().firstOrNull() }.purpleWebViewContext

    /** Downloads the issue [issueId] as the kiosk page does and waits until it is installed as [wanted]. */
    private fun MainActivity.download(kiosk: PurpleWebViewContext, issueId: String, wanted: IssueInstallState) {
        val issue = runBlocking {
            checkNotNull(kiosk.downloadableIssueService.getIssue(issueId)).also {
                kiosk.issueContentManager.addOrUpdateIssue(it)
                kiosk.issueContentManager.downloadIssue(it, false)
            }
        }
        // Pops recorded service starts until it finds the DownloadService intent, then runs that
        // service, because Robolectric only records the start.
        val intent = generateSequence { shadowOf(application).nextStartedService }
            .first { it.component?.className == DownloadService::class.java.name }
        Robolectric.buildService(DownloadService::class.java, intent).create().startCommand(0, 1)
        // The label uses the enum name unchanged, for example "weekly-2026-50 INDEXING_FAILED".
        waitFor("$issueId ${wanted.name}") {
            runBlocking { kiosk.issueContentManager.getIssueState(issue.contentId, issue.version) }
                .takeIf { it.installState == wanted }
        }
    }

    private fun MainActivity.open(kiosk: PurpleWebViewContext, link: String) {
        // handleActionUrl is launched in the activity's lifecycleScope and not awaited, so callers
        // wait on the UI for its effect. The job is cancelled if the activity is destroyed.
        lifecycleScope.launch { kiosk.actionUrlManager.handleActionUrl(ActionUrl(Uri.parse(link))) }
    }

    private fun MainActivity.reader(): ContentLoaderFragment =
        waitFor("reader") { screens.filterIsInstance<ContentLoaderFragment>().firstOrNull() }

    private fun MainActivity.pageShows(text: String) = waitFor("page text '$text'") {
        texts(reader().view).firstOrNull { it.contains(text) }
    }

    /** Waits until the pager shows the page at [index] (its current item). */
    private fun MainActivity.showsPage(index: Int) = waitFor("page at $index shown") {
        reader().view?.findViewById<ViewPager>(R.id.pager_storytelling_pages)?.currentItem?.takeIf { it == index }
    }

    /** The first view of type [type] under [view] that is shown. */
    private fun <T : View> find(view: View?, type: Class<T>): T? = when {
        // As in texts, a view that is not VISIBLE hides its whole subtree from the search.
        view == null || view.visibility != View.VISIBLE -> null
        type.isInstance(view) -> type.cast(view)
        // Searches depth-first in child order and returns the first match.
        view is ViewGroup -> (0 until view.childCount).firstNotNullOfOrNull { find(view.getChildAt(it), type) }
        else -> null
    }

    /**
     * Needs issue-2026-12 to install completely. The open is launched but not awaited, so callers
     * wait on the reader afterwards.
     */
    private fun MainActivity.openIssue(): PurpleWebViewContext = kiosk().also {
        download(it, "issue-2026-12", IssueInstallState.COMPLETELY_INSTALLED)
        open(it, "purple://kiosk/issue/issue-2026-12/open")
    }

    @Test
    fun `a downloaded issue opens from its link on page 1 and goes to page 2`() {
        val activity = startApp()
        val kiosk = activity.openIssue()
        activity.pageShows("Winter light over the harbour")
        activity.open(kiosk, "purple://content/page/index/1/open")
        activity.showsPage(1)
        activity.pageShows("A year of stories, told page by page")
    }

    @Test
    fun `page widgets take their size from the page at the scale that fits the page into the reader`() {
        val activity = startApp()
        activity.openIssue()
        // A nonzero width shows that the page has been laid out.
        val text = activity.waitFor("page 1 laid out") { find(activity.reader().view, StorytellingTextView::class.java)?.takeIf { it.width > 0 } }
        val page = find(activity.reader().view, StorytellingView::class.java)!!
        // The smaller of the two ratios against 768 by 1024 fits the page inside the reader in
        // both directions. For example, a 384 by 800 page view gives min(0.5, 0.78125) = 0.5.
        val scale = minOf(page.width / 768f, page.height / 1024f)
        // toInt truncates, so at a scale of 0.5 the widget must measure exactly 352 by 160.
        assertEquals((704 * scale).toInt(), text.width)
        assertEquals((320 * scale).toInt(), text.height)
    }

    @Test
    @Config(shadows = [RecordingShadowWebView::class])
    fun `a page with a web view widget opens with the engine's interfaces and _issue answers the contents' pages`() {
        val activity = startApp()
        // Opens the page at index 1, which holds the web view widget.
        activity.open(activity.openIssue(), "purple://content/page/index/1/open")
        activity.pageShows("A year of stories, told page by page")
        val web = activity.waitFor("web view widget") { find(activity.reader().view, WebView::class.java) }
        // Only the presence of the `_app` interface is checked. getToc is then called directly
        // with the callback id "toc", and its answer comes back as a script that
        // RecordingShadowWebView records.
        assertNotNull(shadowOf(web).getJavascriptInterface("_app"))
        (shadowOf(web).getJavascriptInterface("_issue") as IssueJavaScriptInterface).getToc("toc")
        // The reply is found by looking for the quoted callback id in the recorded scripts.
        val toc = activity.waitFor("toc answer") { Shadow.extract<RecordingShadowWebView>(web).scripts.firstOrNull { "'toc'" in it } }
        // Both page ids must appear in the answer. The whole script is the failure message.
        assertTrue(toc, """"pageId":"issue-2026-12-cover"""" in toc && """"pageId":"issue-2026-12-editorial"""" in toc)
    }

    @Test
    fun `an issue that is not downloaded shows the error view`() {
        val activity = startApp()
        val kiosk = activity.kiosk()
        // Nothing is downloaded first, so there is no installed issue for the reader to show.
        activity.open(kiosk, "purple://kiosk/issue/issue-2026-12/open")
        activity.waitFor("error view") {
            activity.reader().view?.findViewById<View>(R.id.container_storytelling_error)?.takeIf { it.visibility == View.VISIBLE }
        }
    }

    @Test
    fun `a damaged issue shows the error view`() {
        val activity = startApp()
        val kiosk = activity.kiosk()
        // The issue ends in INDEXING_FAILED. Opening it must still bring up the reader, which then
        // shows its error container.
        activity.download(kiosk, "weekly-2026-50", IssueInstallState.INDEXING_FAILED)
        activity.open(kiosk, "purple://kiosk/issue/weekly-2026-50/open")
        activity.waitFor("error view") {
            activity.reader().view?.findViewById<View>(R.id.container_storytelling_error)?.takeIf { it.visibility == View.VISIBLE }
        }
    }

    companion object {
        @BeforeClass
        @JvmStatic
        fun startServer() = serve("available")
    }
}
