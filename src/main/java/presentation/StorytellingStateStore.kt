/*
 * Stores each content's storytelling state bytes as one file per content id, in a
 * storytelling_states folder of the app's files directory. An IOException while reading or writing
 * is logged and swallowed. In that case load returns null, as for a missing file, and save simply
 * returns.
 */
package presentation

import android.app.Application
import java.io.File
import java.io.IOException
import javax.inject.Inject
import mu.KLogging
import presenter.PresenterContext

/**
 * Keeps the reading state of each content as a file in the app's files directory.
 */
class StorytellingStateStore @Inject constructor(application: Application) : PresenterContext.StateStore {

    private val directory = File(application.filesDir, "storytelling_states")

    override fun load(contentId: String): ByteArray? {
        val file = fileOf(contentId)
        return try {
            if (file.exists()) file.readBytes() else null
        } catch (e: IOException) {
            logger.warn(e) { "Could not read the state of $contentId" }
            null
        }
    }

    override fun save(contentId: String, state: ByteArray) {
        try {
            // The folder is created on first save. Load needs no folder, because a missing file
            // just yields null.
            directory.mkdirs()
            fileOf(contentId).writeBytes(state)
        } catch (e: IOException) {
            logger.warn(e) { "Could not save the state of $contentId" }
        }
    }

    /**
     * Separator characters in the id become underscores so that the id names one file directly in
     * the folder. For example, "issue/7" becomes "issue_7".
     */
    private fun fileOf(contentId: String) = File(directory, contentId.replace(File.separatorChar, '_'))

    companion object : KLogging()
}
