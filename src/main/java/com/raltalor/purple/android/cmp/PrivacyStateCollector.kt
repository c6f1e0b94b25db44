package com.raltalor.purple.android.cmp

import android.view.ViewGroup
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import com.raltalor.purple.android.app.CrashReportManager
import com.raltalor.purple.android.consent.PrivacyManagerResult
import kotlinx.coroutines.flow.FlowCollector

class PrivacyStateCollector(
    private val group: ViewGroup,
    private val fragment: PrivacyManagerDialogFragment,
) : FlowCollector<PrivacyManagerResult> {

    private fun handleState(result: PrivacyManagerResult) {
        when (result) {
            PrivacyManagerResult.Closed -> fragment.dismiss()
            PrivacyManagerResult.Dismissed -> fragment.dismiss()
            is PrivacyManagerResult.Error -> {
                CrashReportManager.logException("Error showing privacy manager", result.error)
                fragment.dismiss()
            }

            is PrivacyManagerResult.ViewReady -> {
                group.removeAllViews()
                group.addView(result.view, MATCH_PARENT, MATCH_PARENT)
            }
        }
    }

    override suspend fun emit(value: PrivacyManagerResult) = handleState(value)
}
