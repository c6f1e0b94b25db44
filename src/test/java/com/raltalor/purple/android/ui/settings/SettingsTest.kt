/*
 * Opens the settings screen and checks that its preferences write values that the managers behind
 * them then report. Each preference under test is looked up by its key string and exposes the
 * manager it writes to. Setting a value and reading the manager back checks the mapping: "time" to
 * Mode.TIME, "7" to an amount of 7, "14" to a time limit of 14. rows flattens nested preference
 * groups, so the move and delete content rows are found wherever they sit.
 */
package com.raltalor.purple.android.ui.settings

import android.net.Uri
import androidx.preference.Preference
import androidx.preference.PreferenceGroup
import com.raltalor.purple.android.MainActivity
import com.raltalor.purple.android.R
import com.raltalor.purple.android.StartTestBase
import com.raltalor.purple.android.actionurls.ActionUrl
import com.raltalor.purple.android.app.purple.settings.DeleteContentPreference
import com.raltalor.purple.android.app.purple.settings.MoveContentPreference
import com.raltalor.purple.android.app.purple.settings.StoragePreference
import com.raltalor.purple.android.app.purple.settings.TrackingPreference
import com.raltalor.purple.android.kiosk.IssueCleanupManager
import com.raltalor.purple.android.ui.web.WebFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The settings screen, opened by its action URL as the app runs against the stub server. */
@RunWith(RobolectricTestRunner::class)
class SettingsTest : StartTestBase() {

    /**
     * Waits for the home screen before sending the settings URL, and fails if the manager does not
     * take the URL.
     */
    private fun MainActivity.openSettings(): SettingsFragment {
        waitFor("home") { screens.filterIsInstance<WebFragment>().firstOrNull() }
        assertTrue(actionUrlManager.handleActionUrlAsync(ActionUrl(Uri.parse("purple://app/settings/open"))))
        return waitFor("settings") { screens.filterIsInstance<SettingsFragment>().firstOrNull() }
    }

    @Test
    fun `settings changed on the settings screen are read back by the managers using them`() {
        val activity = startApp()
        val settings = activity.openSettings()
        val storage = settings.findPreference<StoragePreference>(activity.getString(R.string.settings_pref_storage))!!
        // entryValues holds the storage choices the preference offers, and this check requires at
        // least one.
        assertTrue(storage.entryValues.isNotEmpty())
        val rows = settings.preferenceScreen.rows()
        // single() throws unless exactly one such row exists, and that is the actual check here.
        assertNotNull(rows.filterIsInstance<MoveContentPreference>().single())
        assertNotNull(rows.filterIsInstance<DeleteContentPreference>().single())

        val mode = settings.findPreference<IssueCleanupModePreference>(activity.getString(R.string.pref_kiosk_issue_cleanup_mode))!!
        // The value string is what the preference stores, and the manager reads it back as its
        // Mode enum.
        mode.value = "time"
        assertEquals(IssueCleanupManager.Mode.TIME, mode.issueCleanupManager.mode)
        val count = settings.findPreference<IssueCleanupIssueCountPreference>(activity.getString(R.string.pref_kiosk_issue_cleanup_amount))!!
        count.setValue("7")
        assertEquals(7, count.issueCleanupManager.amount)
        val maxDays = settings.findPreference<IssueCleanupMaxDaysPreference>(activity.getString(R.string.pref_kiosk_issue_cleanup_time_limit))!!
        maxDays.value = "14"
        assertEquals(14, maxDays.issueCleanupManager.timeLimit)

        val tracking = settings.findPreference<TrackingPreference>(activity.getString(R.string.pref_tracking_enabled))!!
        assertTrue(tracking.trackingManager.isTrackingEnabled)
        // Setting isChecked stores false under this key, and the tracking manager then reports
        // tracking as disabled.
        tracking.isChecked = false
        assertFalse(tracking.trackingManager.isTrackingEnabled)
    }

    /**
     * Returns only leaf rows, depth first. Each group is replaced by its children, so an empty
     * group adds nothing.
     */
    private fun PreferenceGroup.rows(): List<Preference> =
        (0 until preferenceCount).map { getPreference(it) }.flatMap { if (it is PreferenceGroup) it.rows() else listOf(it) }

    companion object {
        @BeforeClass
        @JvmStatic
        fun startServer() = serve("available")
    }
}
