package com.raltalor.purple.android

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.net.Uri
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.TextView
import androidx.navigation.fragment.NavHostFragment
import androidx.work.testing.WorkManagerTestInitHelper
import com.raltalor.purple.android.cmp.standin.StandInConsentManagementPlatform
import com.raltalor.purple.android.consent.ConsentManagementPlatform
import com.raltalor.purple.android.content.manager.downloads.DownloadService
import com.raltalor.purple.android.content.IssueInstallState
import com.raltalor.purple.android.ui.web.WebFragment
import kotlinx.coroutines.runBlocking
import com.bluejamesbond.text.DocumentView
import org.junit.Test
import org.junit.runner.JUnitCore
import org.junit.runner.Request
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import stubserver.StubServer
import java.io.File
import java.time.Duration
import kotlin.system.exitProcess

/**
 * The README's start command: runs the launcher activity under Robolectric (optionally with links, one after the other,
 * as a user opening them would), prints the visible texts and each WebView's URL (the activity's, then those of each
 * dialog or popup showing), and saves a screenshot. It starts the replacement server
 * (stubs/server) on loopback first, as the app's base URLs point at it.
 */
object Start {
    /**
     * Arguments: comma-separated links, comma-separated issue ids to download, and "true" for the
     * consent screen. An empty or missing argument skips that part.
     */
    @JvmStatic fun main(args: Array<String>) {
        // JUnit runs the test by class and method without arguments, so the values reach
        // Screen.show as system properties.
        args.firstOrNull()?.takeIf { it.isNotEmpty() }?.let { System.setProperty("start.link", it) }
        args.getOrNull(1)?.takeIf { it.isNotEmpty() }?.let { System.setProperty("start.download", it) }
        val screen = if (args.getOrNull(2) == "true") ConsentScreen::class.java else Screen::class.java
        // Port 8097 is where the app's base URLs point, on loopback.
        val server = StubServer.start(8097, File("stubs/server/data"))
        // Running one test method lets Robolectric's runner build the application as it would for
        // a test.
        val result = JUnitCore().run(Request.method(screen, "show"))
        server.stop()
        result.failures.forEach { System.err.println(it.trace) }
        // Exit code 0 on success and 1 on any failure, after the traces are printed.
        exitProcess(if (result.wasSuccessful()) 0 else 1)
    }
}

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
open class Screen {
    @Test fun show() {
        val app = RuntimeEnvironment.getApplication()
        val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        // Blank entries, for example from a trailing comma, are dropped.
        val links = System.getProperty("start.link").orEmpty().split(',').filter { it.isNotBlank() }
            .map { Intent(Intent.ACTION_VIEW, Uri.parse(it)) }.toMutableList()
        val downloads = System.getProperty("start.download").orEmpty().split(',').filter { it.isNotBlank() }
        // Without downloads, the first link becomes the launch intent itself. With downloads,
        // every link comes after them, because the downloads need the home page first.
        if (downloads.isEmpty()) links.removeFirstOrNull()?.let { launch.action = it.action; launch.data = it.data }
        @Suppress("UNCHECKED_CAST")
        val cls = Class.forName(launch.component!!.className) as Class<Activity>
        if (downloads.isNotEmpty()) (app as PurpleApplication).let {   // runs the downloads' work here, as the device's WorkManager would
            WorkManagerTestInitHelper.initializeTestWorkManager(it, it.workManagerConfiguration, WorkManagerTestInitHelper.ExecutorsMode.PRESERVE_EXECUTORS)
        }
        // setup drives the activity through create, start and resume.
        val controller = Robolectric.buildActivity(cls, launch).setup()
        val activity = controller.get()
        settle(activity)
        downloads.forEach { download(activity as MainActivity, it) }
        links.forEach { controller.newIntent(it); settle(activity) }   // each further link once the one before shows
        val root = activity.window.decorView
        println("== ${cls.simpleName} (${root.width}x${root.height})")
        dump(root, "")
        // The shown-dialogs list also keeps dismissed dialogs, so only those still showing are
        // printed.
        ShadowDialog.getShownDialogs().filter { it.isShowing }.forEach {
            println("== dialog ${it.javaClass.simpleName}")
            dump(it.window!!.decorView, "")
        }
        // The qualifiers give 360x640 dp at xhdpi (2 px per dp), so the image is about 720x1280
        // px.
        val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        root.draw(canvas)
        // Only the most recent popup is drawn, and only while it shows.
        shadowOf(app).latestPopupWindow?.takeIf { it.isShowing }?.contentView?.let { popup ->   // a popup over the activity
            println("== popup")
            dump(popup, "")
            val window = popup.rootView   // the popup's window, with its background
            val at = IntArray(2).also { window.getLocationOnScreen(it) }
            // Moves the canvas to the popup window's screen position, so it is drawn where it sits
            // over the activity.
            canvas.translate(at[0].toFloat(), at[1].toFloat())
            window.draw(canvas)
        }
        // The path can be set with -Dscreenshot; the default is target/screen.png.
        val png = File(System.getProperty("screenshot", "target/screen.png")).absoluteFile
        // PNG is lossless, so the quality value 100 has no effect.
        png.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("== screenshot: $png")
    }

    /** Lets the app run for about five seconds as frames do: the clock moves on and each frame is drawn (animations move as they are drawn). */
    private fun settle(activity: Activity) {
        val root = activity.window.decorView
        val canvas = Canvas(Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888))
        // Each of the 50 rounds moves the main looper's clock 20 ms (1 s in all) and sleeps 100 ms
        // of real time for background threads (5 s in all).
        repeat(50) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
            // Drawing each round advances the animations that move as they are drawn.
            root.draw(canvas)
            Thread.sleep(100)
        }
    }

    /** Downloads the issue [issueId] through the kiosk page's content manager, as its download button does. */
    private fun download(activity: MainActivity, issueId: String) {
        // single() throws unless the nav host holds exactly one WebFragment.
        val home = (activity.supportFragmentManager.findFragmentById(R.id.nav_host_fragment) as NavHostFragment)
            .childFragmentManager.fragments.filterIsInstance<WebFragment>().single()
        val kiosk = home.purpleWebViewContext
        val issue = runBlocking {
            checkNotNull(kiosk.downloadableIssueService.getIssue(issueId)) { "no issue $issueId" }.also {
                kiosk.issueContentManager.addOrUpdateIssue(it)
                kiosk.issueContentManager.downloadIssue(it, false)
            }
        }
        // the system starts the download service the download asked for
        generateSequence { shadowOf(activity.application).nextStartedService }.firstOrNull { it.component?.className == DownloadService::class.java.name }
            ?.let { Robolectric.buildService(DownloadService::class.java, it).create().startCommand(0, 1) }
        // Polls up to 300 times, 100 ms apart, so about 30 s of real time.
        repeat(300) {
            shadowOf(Looper.getMainLooper()).idle()
            val state = runBlocking { kiosk.issueContentManager.getIssueState(issue.contentId, issue.version) }
            if (state.installState == IssueInstallState.COMPLETELY_INSTALLED) return println("== downloaded $issueId")
            Thread.sleep(100)
        }
        // A download that does not finish is only reported; the screen is still printed.
        println("== $issueId not downloaded")
    }

    private fun dump(view: View, indent: String) {
        // Views that are invisible or gone are skipped, along with their children.
        if (view.visibility != View.VISIBLE) return
        if (view is TextView && view.text.isNotEmpty()) println("$indent${view.javaClass.simpleName}: ${view.text}")
        if (view is DocumentView && view.text.isNotEmpty()) println("$indent${view.javaClass.simpleName}: ${view.text}")
        // The URL last loaded through the shadow is preferred, falling back to the view's own url.
        if (view is WebView) println("$indent${view.javaClass.simpleName}: ${shadowOf(view).lastLoadedUrl ?: view.url}")
        // Each level of children is indented by two more spaces.
        if (view is ViewGroup) for (i in 0 until view.childCount) dump(view.getChildAt(i), "$indent  ")
    }
}

/** The start of an app that ships the consent-platform stand-in (`-Dstart.consent=true`). */
@Config(application = StandInConsentApplication::class)
class ConsentScreen : Screen()

/** The app with the consent-platform stand-in declared in its manifest's meta-data, as an app that ships it declares it. */
class StandInConsentApplication : PurpleApplication() {
    override fun onCreate() {
        shadowOf(packageManager).getInternalMutablePackageInfo(packageName).applicationInfo.metaData
            .putString(StandInConsentManagementPlatform::class.java.name, ConsentManagementPlatform::class.java.name)
        // The meta-data is set before super.onCreate, so it is in place for everything the
        // application's onCreate does.
        super.onCreate()
    }
}
