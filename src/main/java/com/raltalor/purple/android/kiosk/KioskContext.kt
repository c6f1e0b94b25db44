/*
 * Abstract base for the kiosk's app context that keeps the Application for subclasses and also
 * acts as a TrackingManager. Subclasses supply the license notices, their links and the way
 * content is opened.
 */
package com.raltalor.purple.android.kiosk

import android.app.Application
import android.content.res.Resources
import android.os.Bundle
import com.raltalor.purple.android.tracking.TrackingManager
import de.psdev.licensesdialog.model.Notice
import de.psdev.licensesdialog.NoticesXmlParser
import mu.KLogging
abstract class KioskContext(protected val application: Application) : TrackingManager {

    companion object : KLogging()

    abstract val notices: List<Notice>

    abstract val noticeLinks: Map<String, String>

    abstract suspend fun refreshNotices()

    /** Opens the content that [params] name in the current activity; true when it was opened. */
    abstract suspend fun openContent(params: OpenContentParams, extras: Bundle): Boolean

    /**
     * Any exception, including the NullPointerException from !! when the parsed notices are null,
     * is logged and becomes an empty list; use closes the stream in every case.
     */
    protected fun loadNoticesFromResource(resources: Resources, resource: Int) = try {
        resources.openRawResource(resource).use {
            NoticesXmlParser.parse(it).notices
        }!!
    } catch (e: Exception) {
        logger.error(e) { "Error loading notices: ${e.message}" }
        emptyList<Notice>()
    }

}
