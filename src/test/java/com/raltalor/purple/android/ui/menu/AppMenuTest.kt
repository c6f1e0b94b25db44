/*
 * Checks the drawer's app menu built from the served app_menu.xml. It covers the rows and their
 * order, a tap that opens its target and marks the row active, the open, close and toggle action
 * URLs, and rows filtered by user role. Rows are read from the RecyclerView by their label text,
 * so only rows it has laid out can be found. DefaultAppMenuTest serves the same data without
 * app_menu.xml and expects the app's own three-row menu.
 */
package com.raltalor.purple.android.ui.menu

import android.graphics.Bitmap
import android.graphics.Canvas
import android.net.Uri
import android.os.Looper
import android.view.View
import android.webkit.WebView
import android.widget.CheckedTextView
import androidx.core.view.GravityCompat
import androidx.preference.PreferenceManager
import androidx.recyclerview.widget.RecyclerView
import com.raltalor.purple.android.MainActivity
import com.raltalor.purple.android.R
import com.raltalor.purple.android.StartTestBase
import com.raltalor.purple.android.actionurls.ActionUrl
import com.raltalor.purple.android.ui.settings.SettingsFragment
import com.raltalor.purple.android.ui.web.WebFragment
import java.io.File
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** The app menu in the drawer, as the app starts against the stub server and its app_menu.xml. */
@RunWith(RobolectricTestRunner::class)
class AppMenuTest : StartTestBase() {

    /**
     * The !! fails the test when the activity has no app menu fragment.
     */
    private val MainActivity.menuList: RecyclerView
        get() = supportFragmentManager.findFragmentById(R.id.app_menu_fragment)!!.requireView()
            .findViewById(R.id.appMenuRecyclerView)

    /** The rows of the menu once the server's menu is shown. */
    private fun MainActivity.menuRows(): Map<String, View> = waitFor("the server's menu") {
        // childCount counts only the children laid out at this moment. When two rows share a
        // label, associateBy keeps the last of them.
        val rows = (0 until menuList.childCount).map { menuList.getChildAt(it) }
            .associateBy { it.findViewById<CheckedTextView>(R.id.purple_appmenu_item_text).text.toString() }
        // Until Imprint and Settings are both there the block gives null, so a menu without them
        // is not taken as the server's.
        rows.takeIf { "Imprint" in it && "Settings" in it }
    }

    /**
     * Returns whether the manager took the URL, which the tests assert.
     */
    private fun MainActivity.handle(url: String) = actionUrlManager.handleActionUrlAsync(ActionUrl(Uri.parse(url)))

    /** Lets the drawer's animation run: its frames are drawn (the drawer moves as it is drawn). */
    private fun MainActivity.settle() {
        // The decor view must already be laid out, because createBitmap throws for a width or
        // height of zero.
        val decor = window.decorView
        val canvas = Canvas(Bitmap.createBitmap(decor.width, decor.height, Bitmap.Config.ARGB_8888))
        // Forty steps of 20 ms move the main looper's clock by 800 ms, and the whole window is
        // drawn after each step.
        repeat(40) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
            decor.draw(canvas)
        }
    }

    @Test
    fun `the menu lists the server's entries and a tap opens its target and marks it active`() {
        val activity = startApp()
        activity.waitFor("home") { screens.filterIsInstance<WebFragment>().firstOrNull() }
        assertTrue(activity.handle("purple://app/menu/open"))
        val rows = activity.menuRows()
        // associateBy keeps the row order, so take(3) gives the three top rows.
        assertEquals(listOf("Home", "Help", "Imprint"), rows.keys.take(3))
        assertTrue(rows.keys.containsAll(listOf("Share app", "Feedback", "About", "Settings")))

        rows.getValue("Imprint").performClick()
        val imprint = activity.waitFor("imprint") {
            screens.filterIsInstance<WebFragment>().lastOrNull()?.view?.findViewById<WebView>(R.id.web_view)
                ?.let { shadowOf(it).lastLoadedUrl }?.takeIf { it.endsWith("imprint.html") }
        }
        // The imprint page loads from the stub server's address, at the menu/imprint.html path on
        // port 8097.
        assertEquals("http://127.0.0.1:8097/menu/imprint.html", imprint)
        // menuRows is read again on each pass, because RecyclerView can rebind row views after the
        // tap.
        activity.waitFor("imprint marked active") { activity.menuRows().getValue("Imprint").takeIf { it.isActivated } }
        assertFalse(activity.menuRows().getValue("Home").isActivated)

        activity.menuRows().getValue("Settings").performClick()
        activity.waitFor("settings") { screens.filterIsInstance<SettingsFragment>().firstOrNull() }
    }

    @Test
    fun `the menu URLs open, close and toggle the drawer`() {
        val activity = startApp()
        activity.waitFor("home") { screens.filterIsInstance<WebFragment>().firstOrNull() }
        val drawer = activity.binding.drawer
        assertTrue(activity.handle("purple://app/menu/open"))
        // settle runs on each pass so that the drawer's animation advances while waiting. takeIf
        // turns a false into null.
        activity.waitFor("open drawer") { activity.settle(); drawer.isDrawerOpen(GravityCompat.START).takeIf { it } }
        assertTrue(activity.handle("purple://app/menu/close"))
        // isDrawerVisible stays true during any part of the slide, so false here means the drawer
        // is fully closed.
        activity.waitFor("closed drawer") { activity.settle(); drawer.isDrawerVisible(GravityCompat.START).takeIf { !it } }
        assertTrue(activity.handle("purple://app/menu/toggle"))
        // Toggling the closed drawer opens it again.
        activity.waitFor("toggled drawer") { activity.settle(); drawer.isDrawerOpen(GravityCompat.START).takeIf { it } }
    }

    @Test
    fun `entries for a missing role or an unsupported action URL are hidden`() {
        // With no role in the preferences, the role-bound entry stays hidden, and so does the
        // Podcast entry.
        val rows = startApp().menuRows().keys
        assertFalse("Subscriber lounge" in rows)
        assertFalse("Podcast" in rows)
    }

    @Test
    fun `the entry for a role shows to a user with that role`() {
        // USER_ROLES holds a JSON array of role names. It is written before startApp so that the
        // menu is built with the subscriber role.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
            .edit().putString("USER_ROLES", "[\"subscriber\"]").commit()
        val rows = startApp().menuRows().keys
        assertTrue("Subscriber lounge" in rows)
        // The role does not bring back the Podcast entry.
        assertFalse("Podcast" in rows)
    }

    companion object {
        @BeforeClass
        @JvmStatic
        fun startServer() = serve("available")
    }
}

/** The app menu when the app resources bring no app_menu.xml. */
@RunWith(RobolectricTestRunner::class)
class DefaultAppMenuTest : StartTestBase() {

    @Test
    fun `without a menu of the server the app's default menu shows`() {
        val activity = startApp()
        val menuList = activity.supportFragmentManager.findFragmentById(R.id.app_menu_fragment)!!.requireView()
            .findViewById<RecyclerView>(R.id.appMenuRecyclerView)
        // Comparing the exact list checks both the entries and their order.
        activity.waitFor("the default menu") {
            (0 until menuList.childCount)
                .map { menuList.getChildAt(it).findViewById<CheckedTextView>(R.id.purple_appmenu_item_text).text.toString() }
                .takeIf { it == listOf("Home", "About", "Settings") }
        }
    }

    companion object {
        /**
         * Runs once before the class's tests. The lambda deletes resources/app_menu.xml from the
         * served data folder.
         */
        @BeforeClass
        @JvmStatic
        fun startServer() = serve("available") { File(it, "resources/app_menu.xml").delete() }
    }
}
