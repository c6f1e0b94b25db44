/*
 * Handles an error from the menu filtering flow by logging it and forwarding it to crash
 * reporting, emitting no fallback menu to the collector.
 */
package com.raltalor.purple.android.menu

import com.raltalor.purple.android.app.CrashReportManager
import kotlinx.coroutines.flow.FlowCollector

internal class PurpleAppMenuManagerLaunchAppMenuFilteringFlowClosure3 :
    suspend (FlowCollector<AppMenu>, Throwable) -> Unit {
    override suspend fun invoke(collector: FlowCollector<AppMenu>, e: Throwable) {
        PurpleAppMenuManager.logger.error(e) { "Error filtering app menu entries: ${e.message}" }
        CrashReportManager.logException("Error filtering app menu entries: ${e.message}", e)
    }
}
