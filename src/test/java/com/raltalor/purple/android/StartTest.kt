/*
 * Starts MainActivity under Robolectric against the stub server on port 8097 and waits for screens
 * by polling the main looper. Each test class's @BeforeClass calls serve with an app status. serve
 * copies the stub data to a temporary directory, rewrites the status and starts the server, and
 * the inherited @AfterClass stops it. StartTest checks that the kiosk home page loads and that a
 * launch link opens settings. LockedStartTest checks that a locked app shows the initialization
 * error inside the splash screen.
 */
package com.raltalor.purple.android

import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.webkit.WebView
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.fragment.NavHostFragment
import androidx.work.testing.WorkManagerTestInitHelper
import com.raltalor.purple.android.actionurls.toPurpleAppUri
import com.raltalor.purple.android.ui.settings.SettingsFragment
import com.raltalor.purple.android.ui.splash.InitializationErrorDialogFragment
import com.raltalor.purple.android.ui.splash.SplashFragment
import com.raltalor.purple.android.ui.web.WebFragment
import java.io.File
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.fail
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import stubserver.StubServer

/** The program's start: application, startup phases, MainActivity, splash, home; against the stub server. */
abstract class StartTestBase {

    /** WorkManager of this test's app (its real one outlives the app of a test). */
    @Before
    fun initWorkManager() = (RuntimeEnvironment.getApplication() as PurpleApplication).let {
        // With PRESERVE_EXECUTORS, work runs on the executors of the app's own configuration
        // instead of running synchronously.
        WorkManagerTestInitHelper.initializeTestWorkManager(it, it.workManagerConfiguration, WorkManagerTestInitHelper.ExecutorsMode.PRESERVE_EXECUTORS)
    }

    /**
     * setup() drives the activity through create, start and resume before it is returned.
     */
    protected fun startApp(): MainActivity = Robolectric.buildActivity(MainActivity::class.java).setup().get()

    /**
     * Polls up to 300 times with a 50 ms sleep, so about 15 seconds plus idling time. It returns
     * the first non-null result of find.
     */
    protected fun <T : Any> MainActivity.waitFor(what: String, find: MainActivity.() -> T?): T {
        repeat(300) {
            shadowOf(Looper.getMainLooper()).idle()
            find()?.let { return it }
            Thread.sleep(50)
        }
        // fail throws an AssertionError. Its message shows the nav host's screens and the app's
        // initialization status, to help find where the start stopped.
        fail("$what did not show; screens: $screens, start: ${(application as PurpleApplication).appInitializationManager.initializationStatus.value}")
        // Never reached, because fail throws. The line lets the function end without a T value.
        throw IllegalStateException()
    }

    /** The screens and dialogs that the nav host shows. */
    protected val MainActivity.screens: List<Fragment>
        get() = (supportFragmentManager.findFragmentById(R.id.nav_host_fragment) as NavHostFragment).childFragmentManager.fragments

    companion object {
        /**
         * Only one server per test class: serve sets this field and stopServer stops whichever
         * server it holds.
         */
        private var server: StubServer? = null

        /** Serves the stub server's data with the app status [status] (available, locked, update_required), changed by [edit]. */
        fun serve(status: String, edit: (data: File) -> Unit = {}) {
            // Deleting the new temporary file leaves a unique free path, which copyRecursively
            // then creates as a directory.
            val data = File.createTempFile("data", "").apply { delete() }
            File("stubs/server/data").copyRecursively(data)
            val statusFile = File(data, "app_status.json")
            // Replaces every quoted "available" in app_status.json with the given status. For
            // "available" the file stays as it is.
            statusFile.writeText(statusFile.readText().replace("\"available\"", "\"$status\""))
            // edit runs before the server starts, so the server serves the changed data from its
            // first request.
            edit(data)
            server = StubServer.start(8097, data)
        }

        @AfterClass
        @JvmStatic
        fun stopServer() {
            server?.stop()
        }
    }
}

@RunWith(RobolectricTestRunner::class)
class StartTest : StartTestBase() {
    @Test
    fun `the app starts on the home page of the kiosk`() {
        val activity = startApp()
        val web = activity.waitFor("home") { screens.filterIsInstance<WebFragment>().firstOrNull() }
        val webView = activity.waitFor("kiosk page") { web.view?.findViewById<WebView>(R.id.web_view) }
        val kioskHome = Uri.parse(activity.getString(R.string.kiosk_home_url)).toPurpleAppUri().toString()
        // Waits until the WebView has loaded any URL, then compares that URL with the kiosk home
        // URL as converted by toPurpleAppUri.
        assertEquals(kioskHome, activity.waitFor("url") { shadowOf(webView).lastLoadedUrl })
    }

    @Test
    fun `a link given at launch opens once the home page is shown`() {
        // setClass makes the link intent explicit, so it reaches MainActivity as a launch intent.
        val launch = Intent(Intent.ACTION_VIEW, Uri.parse("purple://app/settings/open"))
            .setClass(RuntimeEnvironment.getApplication(), MainActivity::class.java)
        val activity = Robolectric.buildActivity(MainActivity::class.java, launch).setup().get()
        val viewModel = ViewModelProvider(activity)[MainActivityViewModel::class.java]
        // takeIf gives null while the state is false, so waitFor keeps polling until the home page
        // is reported open.
        activity.waitFor("home opened") { viewModel.state.value.takeIf { it } }
        // Settings must be the last fragment of the nav host, that is, the screen on top.
        activity.waitFor("settings on top") { screens.lastOrNull() as? SettingsFragment }
    }

    companion object {
        @BeforeClass
        @JvmStatic
        fun startServer() = serve("available")
    }
}

@RunWith(RobolectricTestRunner::class)
class LockedStartTest : StartTestBase() {
    @Test
    fun `a locked app shows the initialization error`() {
        // The error dialog is a child fragment of the splash screen, found by its tag.
        startApp().waitFor("initialization error") {
            screens.filterIsInstance<SplashFragment>().firstOrNull()?.childFragmentManager
                ?.findFragmentByTag(InitializationErrorDialogFragment.TAG)
        }
    }

    companion object {
        @BeforeClass
        @JvmStatic
        fun startServer() = serve("locked")
    }
}
