/*
 * A dialog for sharing from a page: newInstance stores the page id in the arguments, and
 * onCreateDialog shows that id as the message with an OK button that only dismisses.
 */
package com.raltalor.purple.android.presenter.storytelling.sharing

import android.app.Dialog
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment

/**
 * Lets the reader choose which pages of the issue to share, starting at the page [ARG_PAGE_ID].
 */
class MultiPageShareDialogFragment : DialogFragment() {

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog =
        AlertDialog.Builder(requireContext())
            .setMessage(requireArguments().getString(ARG_PAGE_ID))
            .setPositiveButton(android.R.string.ok, null)
            .create()

    companion object {
        const val TAG = "MultiPageShareDialogFragment"

        private const val ARG_PAGE_ID = "ARG_PAGE_ID"

        // The id goes into the arguments, which the framework restores when it recreates the
        // dialog, so requireArguments() finds it again.
        fun newInstance(pageId: String): MultiPageShareDialogFragment =
            MultiPageShareDialogFragment().apply { arguments = Bundle().apply { putString(ARG_PAGE_ID, pageId) } }
    }
}
