/*
 * Checks end to end that an issue downloaded through the kiosk's services lands on storage exactly
 * as the stub server holds it. Each test starts the app, takes the PurpleWebViewContext of the
 * home WebFragment, looks the issue up in the catalog, adds it, asks for its download, and then
 * polls getIssueState until the wanted install state appears. Robolectric only records started
 * services, so the first test builds DownloadService from the recorded start intent and runs it.
 * It then also checks the posted notification and that the service stopped. The second test
 * expects an issue whose package the server lacks to end in INDEXING_FAILED with no directory
 * left.
 */
package com.raltalor.purple.android.content.manager.downloads

import android.app.Notification
import android.app.NotificationManager
import androidx.work.testing.WorkManagerTestInitHelper
import com.raltalor.purple.android.MainActivity
import com.raltalor.purple.android.PurpleApplication
import com.raltalor.purple.android.StartTestBase
import com.raltalor.purple.android.content.IssueInstallState
import com.raltalor.purple.android.ui.web.PurpleWebViewContext
import com.raltalor.purple.android.ui.web.WebFragment
import issues.Issue
import java.io.File
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** Issue downloads: the kiosk's issue content manager fetches an issue's package from the stub server to storage. */
@RunWith(RobolectricTestRunner::class)
class IssueDownloadTest : StartTestBase() {

    /**
     * A getter, so each read casts the current Robolectric application. The cast fails if the
     * application is not a PurpleApplication.
     */
    private val application get() = RuntimeEnvironment.getApplication() as PurpleApplication

    /** The services the kiosk page works with, once the home page shows. */
    private fun MainActivity.kiosk(): PurpleWebViewContext =
        waitFor("home") { screens.filterIsInstance<WebFragment>().firstOrNull() }.purpleWebViewContext

    /** Adds the issue [issueId] of the catalog and starts its download, as the kiosk page does. */
    private fun PurpleWebViewContext.download(issueId: String) = runBlocking {
        // checkNotNull fails the test with "no issue <id>" when the catalog has no issue with that
        // id.
        val issue = checkNotNull(downloadableIssueService.getIssue(issueId)) { "no issue $issueId" }
        issueContentManager.addOrUpdateIssue(issue)
        issueContentManager.downloadIssue(issue, false)
        issue
    }

    /**
     * Polls the state by contentId and version until installState equals wanted. The wait's label
     * joins the issue id and the lowercased state name, for example "issue-2026-12
     * completely_installed".
     */
    private fun MainActivity.installState(kiosk: PurpleWebViewContext, issue: Issue, wanted: IssueInstallState) =
        waitFor("${issue.id} ${wanted.name.lowercase()}") {
            runBlocking { kiosk.issueContentManager.getIssueState(issue.contentId, issue.version) }.takeIf { it.installState == wanted }
        }

    @Test
    fun `a downloaded issue's files are on storage and the download service showed a notification meanwhile`() {
        val activity = startApp()
        val kiosk = activity.kiosk()
        val issue = kiosk.download("issue-2026-12")

        // the system starts the download service that the download asked for
        val intent = generateSequence { shadowOf(application).nextStartedService }
            .first { it.component?.className == DownloadService::class.java.name }
        // nextStartedService pops one recorded start intent per call and returns null when none is
        // left. generateSequence ends at that null, so first() fails if no DownloadService start
        // was recorded. Building the service with that intent and calling startCommand with flags
        // 0 and start id 1 is what actually runs it.
        Robolectric.buildService(DownloadService::class.java, intent).create().startCommand(0, 1)

        activity.installState(kiosk, issue, IssueInstallState.COMPLETELY_INSTALLED)
        val stored = runBlocking {
            val contentPackage = checkNotNull(kiosk.issueContentManager.getContentPackage(issue.contentId))
            // The installed files are expected under the storage directory, in
            // <contentId>/<version>.
            File(checkNotNull(kiosk.issueContentManager.getStorage(contentPackage.storageId)).directory, "${issue.contentId}/${issue.version}")
        }
        val data = File("stubs/server/data/issues/${issue.contentId}")
        // Only regular files are compared. Each is read as ISO-8859-1, which maps every byte to
        // one char, so binary files compare exactly. The relative path serves as the assertion
        // message.
        data.walkTopDown().filter { it.isFile }.forEach {
            val path = it.relativeTo(data).path
            assertEquals(path, it.readText(Charsets.ISO_8859_1), File(stored, path).readText(Charsets.ISO_8859_1))
        }
        val titles = shadowOf(application.getSystemService(NotificationManager::class.java)).allNotifications
            .map { it.extras.getCharSequence(Notification.EXTRA_TITLE).toString() }
        // Over the whole test, exactly one notification may have been posted, and it must be
        // titled Downloads.
        assertEquals(listOf("Downloads"), titles)
        // no download runs any more: the download service is stopped
        activity.waitFor("download service stopped") {
            // nextStoppedService also pops. A stop of some other service is consumed, takeIf
            // yields null, and the wait polls again.
            shadowOf(application).nextStoppedService?.takeIf { it.component?.className == DownloadService::class.java.name }
        }
    }

    @Test
    fun `an issue whose package the server lacks fails to index and stores nothing`() {
        val activity = startApp()
        val kiosk = activity.kiosk()
        val issue = kiosk.download("weekly-2026-50")
        // No DownloadService is run in this test, yet the state is still expected to reach
        // INDEXING_FAILED.
        activity.installState(kiosk, issue, IssueInstallState.INDEXING_FAILED)
        val stored = runBlocking {
            val contentPackage = checkNotNull(kiosk.issueContentManager.getContentPackage(issue.contentId))
            // Here the whole contentId directory must be absent, not just a version folder inside
            // it.
            File(checkNotNull(kiosk.issueContentManager.getStorage(contentPackage.storageId)).directory, issue.contentId)
        }
        assertFalse(stored.exists())
    }

    companion object {
        @BeforeClass
        @JvmStatic
        fun startServer() = serve("available")
    }
}
