/*
 * Handles an error from the active-entry flow by logging it and sending it to crash reporting; it
 * emits nothing to the collector.
 */
package com.raltalor.purple.android.menu

import com.raltalor.purple.android.app.CrashReportManager
import kotlinx.coroutines.flow.FlowCollector

internal class PurpleAppMenuManagerLaunchActiveAppMenuEntryFlowClosure3 :
    suspend (FlowCollector<MenuItem?>, Throwable) -> Unit {
    override suspend fun invoke(collector: FlowCollector<MenuItem?>, e: Throwable) {
        PurpleAppMenuManager.logger.error(e) { "Error updating active menu entry: ${e.message}" }
        CrashReportManager.logException("Error updating active menu entry: ${e.message}", e)
    }
}
