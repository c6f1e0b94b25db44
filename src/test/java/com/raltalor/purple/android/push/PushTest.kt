/*
 * Delivers push messages the way the messaging library does. It resolves the service that this
 * package registers for the MESSAGING_EVENT action, starts it with the message as string extras,
 * and reads the single posted notification. The first test sends the notification's content
 * intent, takes the activity start it caused and feeds it back to the running activity with
 * newIntent, expecting the deep link to start a view of its external URL. The second test checks
 * that a message without a link yields a content intent aimed at MainActivity with no data.
 */
package com.raltalor.purple.android.push

import android.Manifest
import android.app.Notification
import android.app.NotificationManager
import android.app.Service
import android.content.Intent
import android.net.Uri
import com.raltalor.purple.android.MainActivity
import com.raltalor.purple.android.StartTestBase
import com.raltalor.purple.android.ui.web.WebFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController

/** Push messages delivered to the app's messaging service as Firebase delivers them, shown as notifications. */
@RunWith(RobolectricTestRunner::class)
class PushTest : StartTestBase() {

    /**
     * Kept so that the first test can hand the tapped intent to the same activity through
     * newIntent.
     */
    private lateinit var controller: ActivityController<MainActivity>

    /** Starts the app with the notification permission granted and waits for its home page. */
    private fun start(): MainActivity {
        // The permission is granted before the activity is set up, so the app holds
        // POST_NOTIFICATIONS from its first start.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
        controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        val activity = controller.get()
        activity.waitFor("home") { screens.filterIsInstance<WebFragment>().firstOrNull() }
        return activity
    }

    /** Starts the service that the manifest declares for Firebase's messaging events with the message's [extras]. */
    @Suppress("UNCHECKED_CAST")
    private fun MainActivity.deliver(vararg extras: Pair<String, String>): Notification {
        val intent = Intent("com.google.firebase.MESSAGING_EVENT").setPackage(packageName)
        // resolveService returns null when no service in the package handles the action, and the
        // !! then throws.
        val service = packageManager.resolveService(intent, 0)!!.serviceInfo.name
        extras.forEach { (key, value) -> intent.putExtra(key, value) }
        // The resolved class name is loaded and cast unchecked to Class<Service>. startCommand
        // with flags 0 and start id 1 is what delivers the message.
        Robolectric.buildService(Class.forName(service) as Class<Service>, intent).create().startCommand(0, 1)
        // single throws unless exactly one notification has been posted, so each test can deliver
        // only one message.
        return shadowOf(getSystemService(NotificationManager::class.java)).allNotifications.single()
    }

    @Test
    fun `a push message shows a notification whose tap opens its link`() {
        val activity = start()
        // The external URL is percent-encoded into one last path segment of the app link, so its
        // slashes and colon don't split the path.
        val link = "purple://app/open/external/url/" + Uri.encode("https://example.com/news")
        val notification = activity.deliver(
            "from" to "sender", "gcm.notification.title" to "News", "gcm.notification.body" to "A new issue", "deep_link" to link,
        )
        assertEquals("News", notification.extras.getString(Notification.EXTRA_TITLE))
        assertEquals("A new issue", notification.extras.getString(Notification.EXTRA_TEXT))

        // Sending the PendingIntent starts an activity, which Robolectric records and the next
        // line pops.
        notification.contentIntent.send()
        val tap = shadowOf(activity).nextStartedActivity
        assertEquals(link, tap.dataString)
        // Handing the tap to the running activity makes it handle the deep link. That starts a
        // view intent with the decoded URL, which the wait below picks up.
        controller.newIntent(tap)
        assertEquals("https://example.com/news", activity.waitFor("link") { shadowOf(this).nextStartedActivity }.dataString)
    }

    @Test
    fun `a push message without a link opens the app`() {
        val activity = start()
        val notification = activity.deliver("from" to "sender", "type" to "1", "msg" to "Hello")
        assertEquals("Hello", notification.extras.getString(Notification.EXTRA_TEXT))
        // savedIntent reads the intent held by the PendingIntent without sending it.
        val tap = shadowOf(notification.contentIntent).savedIntent
        assertEquals(MainActivity::class.java.name, tap.component!!.className)
        assertNull(tap.data)
    }

    companion object {
        @BeforeClass
        @JvmStatic
        fun startServer() = serve("available")
    }
}
