/*
 * Shows an alert dialog with an error title and a message built from the key of the error event.
 */
package errordialog

import android.app.Dialog
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.core.os.bundleOf
import androidx.fragment.app.DialogFragment
import com.raltalor.purple.android.R
import errorreporting.ErrorReporter

/**
 * A dialog telling the user of an error the app reported.
 */
class ErrorFragment : DialogFragment() {

    /**
     * Throws if the fragment was created without newInstance, since requireArguments needs
     * arguments; OK has no listener, so it only closes the dialog.
     */
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog =
        AlertDialog.Builder(requireActivity(), R.style.ui_AlertDialog)
            .setTitle(R.string.error_title)
            .setMessage(getString(R.string.error_message, requireArguments().getString(ARG_KEY)))
            .setPositiveButton(R.string.ok, null)
            .create()

    companion object {
        // Only the event's key is stored, in the arguments, which the fragment manager restores
        // when the fragment is recreated.
        private const val ARG_KEY = "key"

        fun newInstance(event: ErrorReporter.ErrorEvent): ErrorFragment =
            ErrorFragment().apply { arguments = bundleOf(ARG_KEY to event.key) }
    }
}
