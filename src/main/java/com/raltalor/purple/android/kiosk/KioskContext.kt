package com.raltalor.purple.android.kiosk

import android.app.Application
import android.content.res.Resources
import core.TrackingManager
import de.psdev.licensesdialog.model.Notice
import licenses.NoticesParser
import mu.KLogging
abstract class KioskContext(protected val application: Application) : TrackingManager {

    companion object : KLogging()

    abstract val notices: List<Notice>

    abstract val noticeLinks: Map<String, String>

    abstract suspend fun refreshNotices()

    protected fun loadNoticesFromResource(resources: Resources, resource: Int) = try {
        resources.openRawResource(resource).use {
            NoticesParser.parse(it).notices
        }!!
    } catch (e: Exception) {
        instance().error(e) { "Error loading notices: ${e.message}" }
        emptyList<Notice>()
    }

}
