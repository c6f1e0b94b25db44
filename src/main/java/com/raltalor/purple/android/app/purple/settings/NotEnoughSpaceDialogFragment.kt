package com.raltalor.purple.android.app.purple.settings

import android.app.Dialog
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import com.raltalor.purple.android.R

/**
 * Tells that the chosen storage has no room for the issues to be moved onto it.
 */
class NotEnoughSpaceDialogFragment : DialogFragment() {

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog =
        AlertDialog.Builder(requireContext(), R.style.ui_AlertDialog)
            .setTitle(R.string.settings_move_content_title)
            .setMessage(R.string.settings_not_enough_space)
            .setPositiveButton(android.R.string.ok, null)
            .create()

    companion object {
        const val TAG = "NotEnoughSpaceDialogFragment"

        fun newInstance() = NotEnoughSpaceDialogFragment()
    }
}
