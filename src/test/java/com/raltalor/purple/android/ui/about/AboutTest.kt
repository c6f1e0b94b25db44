/*
 * Opens the about screen from the settings screen, which is reached by the settings action URL
 * from the home page. It then checks the notices list and the licence dialog of its first row. At
 * each step the test waits for the next screen in the activity's screens, and each waitFor block
 * gives null until what it looks for is there.
 */
package com.raltalor.purple.android.ui.about

import android.net.Uri
import android.widget.TextView
import androidx.preference.Preference
import androidx.recyclerview.widget.RecyclerView
import com.raltalor.purple.android.R
import com.raltalor.purple.android.StartTestBase
import com.raltalor.purple.android.actionurls.ActionUrl
import com.raltalor.purple.android.ui.settings.SettingsFragment
import com.raltalor.purple.android.ui.web.WebFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog

/** The about screen, reached through the settings screen's about row. */
@RunWith(RobolectricTestRunner::class)
class AboutTest : StartTestBase() {

    @Test
    fun `the about row opens the notices of the raw notices files and a notice opens its licence`() {
        val activity = startApp()
        activity.waitFor("home") { screens.filterIsInstance<WebFragment>().firstOrNull() }
        activity.actionUrlManager.handleActionUrlAsync(ActionUrl(Uri.parse("purple://app/settings/open")))
        val settings = activity.waitFor("settings") { screens.filterIsInstance<SettingsFragment>().firstOrNull() }
        // The !! fails the test with a NullPointerException when the settings screen has no row
        // with this key.
        settings.findPreference<Preference>(activity.getString(R.string.uix_pref_header_about))!!.performClick()
        val about = activity.waitFor("about") { screens.filterIsInstance<AppInfoFragment>().firstOrNull() }

        val list = about.requireView().findViewById<RecyclerView>(R.id.notices_list)
        // The block answers null until both RxJava and exp4j are in the adapter's current list,
        // and it answers the names in their list order once they are.
        val names = activity.waitFor("notices") {
            (list.adapter as NoticesAdapter).currentList.map { it.name }.takeIf { "RxJava" in it && "exp4j" in it }
        }
        // the six raw notices files, a library named twice (Gson) once, sorted by name
        assertEquals(18, names.size)
        assertEquals(names.sorted(), names)
        assertTrue(names.containsAll(listOf("AndroidX", "Apollo Kotlin", "Glide", "JMustache", "LicensesDialog")))

        // getChildAt gives null until the RecyclerView has laid out a row, so this wait also
        // covers layout.
        val first = activity.waitFor("notice rows") { list.getChildAt(0) }
        first.performClick()
        val licence = ShadowDialog.getLatestDialog()
        // The licence dialog of the clicked first row carries that notice's name as its title, and
        // its message holds the licence text, here the Apache License.
        assertEquals(names.first(), licence.findViewById<TextView>(androidx.appcompat.R.id.alertTitle)!!.text.toString())
        assertTrue(licence.findViewById<TextView>(android.R.id.message)!!.text.contains("Apache License"))
    }

    companion object {
        @BeforeClass
        @JvmStatic
        fun startServer() = serve("available")
    }
}
