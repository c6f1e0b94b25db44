/*
 * Starts the app against stub data whose tracking config maps APP_SHARED to an app_shared action,
 * then counts the matching Firebase Analytics log lines before and after the tracking preference
 * is switched off. A second test registers listeners on the user interaction and app life cycle
 * managers, then drives a touch and a new intent through a Robolectric activity.
 */
package com.raltalor.purple.android.tracking

import android.content.Intent
import android.net.Uri
import android.view.MotionEvent
import androidx.preference.PreferenceManager
import com.raltalor.purple.android.MainActivity
import com.raltalor.purple.android.R
import com.raltalor.purple.android.StartTestBase
import com.raltalor.purple.android.actionurls.ActionUrl
import com.raltalor.purple.android.ui.web.WebFragment
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog

/**
 * Events of the screens reach the tracking services that the manifest declares (Firebase Analytics, whose stand-in
 * logs what it sends), as the tracking config of the app resources configures them.
 */
@RunWith(RobolectricTestRunner::class)
class TrackingTest : StartTestBase() {

    /** Shares the app, which tracks the event APP_SHARED, and waits for the share screen. */
    private fun MainActivity.shareApp() {
        assertTrue(actionUrlManager.handleActionUrlAsync(ActionUrl(Uri.parse("purple://app/share"))))
        // nextStartedActivity yields null until the share screen's intent is started, and that is
        // what waitFor is given to wait on.
        waitFor("share") { shadowOf(this).nextStartedActivity }
    }

    /**
     * Only log messages starting with event app_shared count, which is the action that
     * startServer's config gives APP_SHARED.
     */
    private val sentEvents: List<String>
        get() = ShadowLog.getLogsForTag("FirebaseAnalytics").map { it.msg }.filter { it.startsWith("event app_shared") }

    @Test
    fun `an event is tracked with consent given and dropped after the tracking opt-out`() {
        val activity = startApp()
        activity.waitFor("home") { screens.filterIsInstance<WebFragment>().firstOrNull() }
        // Sharing waits until the config has its firebase_analytics entry, so the first count
        // below reflects the config written by startServer.
        activity.waitFor("tracking config") { trackingService.config.serviceConfigs["firebase_analytics"] }
        assertTrue(activity.trackingService.services.single().isEnabled())

        activity.shareApp()
        assertEquals(1, sentEvents.size)

        // the tracking switch of the settings screen, turned off
        PreferenceManager.getDefaultSharedPreferences(activity).edit()
            .putBoolean(activity.getString(R.string.pref_tracking_enabled), false).commit()
        // commit writes the preference synchronously, so this share already sees tracking off and
        // the count stays at one.
        activity.shareApp()
        assertEquals(1, sentEvents.size)
    }

    @Test
    fun `user interactions and app life cycle changes reach their listeners`() {
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        val activity = controller.get()
        val heard = mutableListOf<String>()
        activity.userInteractionManager.addListener(object : UserInteractionManager.Listener {
            override fun onInteraction() { heard += "interaction" }
        })
        activity.appLifecycleManager.addListener(object : AppLifeCycleManager.Listener {
            override fun onAppLifeCycleChanged() { heard += "life cycle" }
        })
        // A down event at (1, 1) with zero times and meta state; the listener is checked right
        // after, so it must hear the touch synchronously.
        activity.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1f, 1f, 0))
        assertTrue("interaction" in heard)
        controller.newIntent(Intent(Intent.ACTION_MAIN))
        // takeIf yields null until a life cycle entry is heard, so this change, unlike the touch,
        // may arrive later.
        activity.waitFor("life cycle change") { heard.takeIf { "life cycle" in it } }
    }

    companion object {
        @BeforeClass
        @JvmStatic
        fun startServer() = serve("available") { data ->
            File(data, "resources/tracking_config.json").writeText(
                """{ "default": { "eventsEnabledByDefault": true },
                    "firebase_analytics": { "events": { "APP_SHARED": { "templates": { "action": "app_shared" } } } } }""",
            )
        }
    }
}
