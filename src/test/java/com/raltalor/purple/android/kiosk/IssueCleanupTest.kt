/*
 * Exercises the issue cleanup that follows the process going to the background. The test sets up
 * the androidx InitializationProvider before building MainActivity itself. It sets the cleanup
 * mode to amount with a count of 1, then downloads two issues one after the other, waiting until
 * each is completely installed. It then pauses and stops the activity, advances the main looper,
 * and waits until exactly one content package remains, which must be the one downloaded last. The
 * class's server data is edited before the server starts so that both issues can be downloaded.
 */
package com.raltalor.purple.android.kiosk

import android.os.Looper
import androidx.startup.InitializationProvider
import androidx.work.testing.WorkManagerTestInitHelper
import com.google.gson.JsonParser
import com.raltalor.purple.android.MainActivity
import com.raltalor.purple.android.PurpleApplication
import com.raltalor.purple.android.R
import com.raltalor.purple.android.StartTestBase
import com.raltalor.purple.android.content.IssueInstallState
import com.raltalor.purple.android.ui.web.WebFragment
import java.io.File
import java.time.Duration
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

/** The automatic issue cleanup: when the app goes to the background, downloaded issues past the count are deleted. */
@RunWith(RobolectricTestRunner::class)
class IssueCleanupTest : StartTestBase() {

    /**
     * A getter that casts the current Robolectric application on each read.
     */
    private val application get() = RuntimeEnvironment.getApplication() as PurpleApplication

    @Test
    fun `the cleanup deletes the oldest downloaded issue past the count to keep`() {
        // the manifest's startup provider, which starts the process lifecycle the cleanup follows
        Robolectric.setupContentProvider(InitializationProvider::class.java)
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        val activity = controller.get()
        val kiosk = activity.waitFor("home") { screens.filterIsInstance<WebFragment>().firstOrNull() }.purpleWebViewContext
        // The cleanup settings are written before any download. The mode "amount" with a count of
        // 1 is what makes the test expect a single survivor.
        activity.settingsManager.putStringRes(R.string.pref_kiosk_issue_cleanup_mode, "amount")
        activity.settingsManager.putInt(activity.getString(R.string.pref_kiosk_issue_cleanup_amount), 1)

        // the November issue first, then the December issue
        for (issueId in listOf("issue-2026-11", "issue-2026-12")) {
            // The loop order decides which issue is older. The first issue is fully installed
            // before the second is requested, so the first is the one expected to go.
            val issue = checkNotNull(runBlocking { kiosk.downloadableIssueService.getIssue(issueId) })
            runBlocking {
                kiosk.issueContentManager.addOrUpdateIssue(issue)
                kiosk.issueContentManager.downloadIssue(issue, false)
            }
            activity.waitFor("$issueId installed") {
                runBlocking { kiosk.issueContentManager.getIssueState(issue.contentId, issue.version) }
                    .takeIf { it.installState == IssueInstallState.COMPLETELY_INSTALLED }
            }
        }

        // the app goes to the background
        controller.pause().stop()
        // Advances the main looper's clock by one second, so work posted with a delay of up to one
        // second after the stop can run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        val stored = activity.waitFor("cleanup") {
            // takeIf keeps the wait going until exactly one package is left, so the assertion
            // below only checks which id survived.
            runBlocking { kiosk.issueContentManager.getContentPackages() }.map { it.id }.takeIf { it.size == 1 }
        }
        assertEquals(listOf("issue-2026-12"), stored)
    }

    companion object {
        /** Serves the stub server's data with the November issue bought: two issues the user may download. */
        @BeforeClass
        @JvmStatic
        fun startServer() = serve("available") { data ->
            val issuesFile = File(data, "catalog/issues.json")
            val issues = JsonParser.parseString(issuesFile.readText()).asJsonArray
            // Sets isLocked to false on the catalog entry with this id. first() throws
            // NoSuchElementException if no entry has that id.
            issues.map { it.asJsonObject }.first { it["id"].asString == "issue-2026-11" }.addProperty("isLocked", false)
            issuesFile.writeText(issues.toString())
        }
    }
}
