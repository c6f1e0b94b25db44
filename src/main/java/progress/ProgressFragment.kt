package progress

import android.app.Dialog
import android.os.Bundle
import android.widget.ProgressBar
import androidx.annotation.StringRes
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment

/**
 * A dialog that shows a title, a message and an indeterminate progress bar while something is loading.
 * It can't be cancelled by the user; the loader dismisses it with [dismissProgress].
 */
class ProgressFragment : DialogFragment() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        isCancelable = false
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val arguments = requireArguments()
        return AlertDialog.Builder(requireContext())
            .setTitle(arguments.getInt(ARG_TITLE))
            .setMessage(arguments.getInt(ARG_MESSAGE))
            .setView(ProgressBar(requireContext()).apply { isIndeterminate = true })
            .create()
    }

    /** Dismisses the dialog, also after the state of the activity was saved. */
    fun dismissProgress() {
        dismissAllowingStateLoss()
    }

    companion object {
        const val TAG = "progress_fragment"

        private const val ARG_PROGRESS_ID = "progress_id"
        private const val ARG_TITLE = "title"
        private const val ARG_MESSAGE = "message"

        /**
         * A dialog for the loading named [progressId], showing the strings [title] and [message].
         */
        @JvmStatic
        fun newInstance(progressId: String, @StringRes title: Int, @StringRes message: Int): ProgressFragment =
            ProgressFragment().apply {
                arguments = Bundle().apply {
                    putString(ARG_PROGRESS_ID, progressId)
                    putInt(ARG_TITLE, title)
                    putInt(ARG_MESSAGE, message)
                }
            }
    }
}
