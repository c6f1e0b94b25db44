/*
 * A single shared Supplier object that still returns a new ProgressDialogFragment from every get()
 * call.
 */
package com.raltalor.purple.android.kiosk.purple

import androidx.fragment.app.DialogFragment
import com.raltalor.purple.android.common.util.FragmentSuppliers

private object ProgressDialogProvider : FragmentSuppliers.Supplier {
    override fun get(): DialogFragment {
        return ProgressDialogFragment.newInstance()
    }
}
