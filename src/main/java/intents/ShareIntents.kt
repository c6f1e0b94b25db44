package intents

import android.content.Context
import android.content.Intent
import com.raltalor.purple.android.R

/**
 * Intents that share a text through the apps the user chooses.
 */
object ShareIntents {
    fun createShareIntent(text: String, context: Context): Intent {
        val send = Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, text)
        return Intent.createChooser(send, context.getString(R.string.share_app_chooser_title))
    }
}
