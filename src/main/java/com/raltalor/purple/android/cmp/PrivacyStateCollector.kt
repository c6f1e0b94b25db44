/*
 * Turns consent screen events into changes on the dialog. A supplied view replaces the container's
 * contents, while completion, dismissal or an error closes the dialog, and errors are also
 * reported to crash logging.
 */
package com.raltalor.purple.android.cmp

import android.view.ViewGroup
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import com.raltalor.purple.android.app.CrashReportManager
import com.raltalor.purple.android.consent.ConsentScreenEvent
import kotlinx.coroutines.flow.FlowCollector

class PrivacyStateCollector(
    private val group: ViewGroup,
    private val fragment: PrivacyManagerDialogFragment,
) : FlowCollector<ConsentScreenEvent> {

    private fun handleState(result: ConsentScreenEvent) {
        when (result) {
            ConsentScreenEvent.Completed -> fragment.dismiss()
            ConsentScreenEvent.Dismissed -> fragment.dismiss()
            is ConsentScreenEvent.ShowError -> {
                CrashReportManager.logException("Error showing privacy manager", result.exception)
                fragment.dismiss()
            }

            is ConsentScreenEvent.ShowView -> {
                // Clearing first keeps only one consent view in the container when several
                // ShowView events arrive.
                group.removeAllViews()
                group.addView(result.view, MATCH_PARENT, MATCH_PARENT)
            }

            // Loading leaves the current contents as they are.
            ConsentScreenEvent.Loading -> Unit
        }
    }

    override suspend fun emit(value: ConsentScreenEvent) = handleState(value)
}
