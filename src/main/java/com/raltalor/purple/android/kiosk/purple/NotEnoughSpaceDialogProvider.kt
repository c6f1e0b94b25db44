/*
 * Holds a NotEnoughFreeSpaceException and builds a new NotEnoughSpaceDialogFragment from it on
 * each get() call, always passing false as the second newInstance argument.
 */
package com.raltalor.purple.android.kiosk.purple

import androidx.fragment.app.DialogFragment
import com.raltalor.purple.android.content.NotEnoughFreeSpaceException
import com.raltalor.purple.android.common.util.FragmentSuppliers

private class NotEnoughSpaceDialogProvider(private val exception: NotEnoughFreeSpaceException) :
    FragmentSuppliers.Supplier {
    override fun get(): DialogFragment {
        return NotEnoughSpaceDialogFragment.newInstance(exception, false)
    }
}
