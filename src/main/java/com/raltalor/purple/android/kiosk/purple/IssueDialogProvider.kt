/*
 * Captures an issue plus kiosk-mode and metered-network flags and passes all three unchanged to
 * IssueDialogFragment.newInstance, returning a new dialog fragment on every get() call.
 */
package com.raltalor.purple.android.kiosk.purple

import androidx.fragment.app.DialogFragment
import com.raltalor.purple.android.common.util.FragmentSuppliers
import com.raltalor.purple.android.kiosk.purple.model.issue.Issue

private class IssueDialogProvider(
    private val issue: Issue,
    private val isKioskMode: Boolean,
    private val isNetworkMetered: Boolean
) : FragmentSuppliers.Supplier {
    override fun get(): DialogFragment {
        return IssueDialogFragment.newInstance(issue, isKioskMode, isNetworkMetered)
    }
}
