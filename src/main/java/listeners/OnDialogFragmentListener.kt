package listeners

import androidx.fragment.app.DialogFragment

/**
 * Receives the result of a dialog shown by a screen.
 */
interface OnDialogFragmentListener {
    fun onDialogResult(fragment: DialogFragment, result: Int)
}
