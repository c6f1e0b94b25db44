/*
 * Shared start-up and info for presenters that show content with the storytelling engine. init()
 * loads the license notices off the main thread into notices and logs the start with the
 * subclass's tag and mode, and getVersionInfo() reports the engine version. Subclasses may load
 * further notice files through loadNoticesFromResource.
 */
package com.raltalor.purple.android.presenter.storytelling

import android.app.Application
import com.raltalor.purple.android.R
import com.raltalor.purple.android.presenter.ContentPresenter
import de.psdev.licensesdialog.NoticesXmlParser
import de.psdev.licensesdialog.model.Notice
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import mu.KLogging

/**
 * Base of the presenters that show their contents with the storytelling engine.
 */
abstract class StorytellingContentPresenter(protected val application: Application) : ContentPresenter {

    override var notices: List<Notice> = emptyList()
        protected set

    override suspend fun init() {
        // Reading the raw XML runs on the IO dispatcher; a failure leaves notices empty rather
        // than failing init.
        notices = withContext(Dispatchers.IO) { loadNoticesFromResource(R.raw.presenter_notices_storytelling) }
        logger.info { "Started content presenter '${getPresenterTag()}' (${getPresenterMode()})" }
    }

    override fun getVersionInfo(): Map<String, String> {
        val version = application.getString(R.string.ste_version)
        val scmVersion = application.getString(R.string.ste_scm_version)
        // One entry, its value of the form "<version> (<scm version>)".
        return mapOf("Storytelling Engine" to String.format("%s (%s)", version, scmVersion))
    }

    /**
     * Reads the notices from the given raw [resource]; returns an empty list if it cannot be read.
     */
    protected fun loadNoticesFromResource(resource: Int): List<Notice> = try {
        application.resources.openRawResource(resource).use {
            // use closes the stream even when parsing throws; any exception, including a missing
            // resource, ends in the catch below.
            NoticesXmlParser.parse(it).notices
        }
    } catch (e: Exception) {
        logger.warn(e) { "Error loading notices: ${e.message}" }
        emptyList()
    }

    companion object : KLogging()
}
