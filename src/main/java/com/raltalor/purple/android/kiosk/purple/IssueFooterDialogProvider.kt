/*
 * Wraps one issue and, as a FragmentSuppliers.Supplier, builds a new IssueFooterDialogFragment for
 * it on every get() call.
 */
package com.raltalor.purple.android.kiosk.purple

import androidx.fragment.app.DialogFragment
import com.raltalor.purple.android.common.util.FragmentSuppliers
import com.raltalor.purple.android.kiosk.purple.model.issue.Issue

private class IssueFooterDialogProvider(private val issue: Issue) : FragmentSuppliers.Supplier {
    override fun get(): DialogFragment {
        return IssueFooterDialogFragment.newInstance(issue)
    }
}
