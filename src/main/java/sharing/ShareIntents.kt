package sharing

import android.app.Activity
import android.content.Intent

/**
 * Intents to share texts with other apps.
 */
object ShareIntents {

    /** A chooser of the apps that can share the plain [text]. */
    fun create(text: String, activity: Activity): Intent {
        val send = Intent(Intent.ACTION_SEND)
            .setType("text/plain")
            .putExtra(Intent.EXTRA_TEXT, text)
        return Intent.createChooser(send, null)
    }
}
