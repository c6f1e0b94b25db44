/*
 * Shows an alert with an exit message whose OK button finishes the host activity. TAG and
 * newInstance give callers a tag and a fresh instance for showing it.
 */
package com.raltalor.purple.android.ui.splash

import android.app.Dialog
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import com.raltalor.purple.android.ActivityComponent
import com.raltalor.purple.android.R
import com.raltalor.purple.android.ui.BaseDialogFragment

class ExitDialogFragment : BaseDialogFragment() {

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog =
            AlertDialog.Builder(requireActivity(), R.style.ui_AlertDialog)
                .setMessage(getString(R.string.exitMessage))
                .setPositiveButton(R.string.ok) { _, _ -> onOkClicked() }
                .create()
        return dialog
    }

    /**
     * This dialog uses no injected dependencies, so the component is left unused.
     */
    override fun inject(component: ActivityComponent) {
        // nothing to do
    }

    private fun onOkClicked() {
        // This ends the whole host activity, not just the dialog.
        requireActivity().finish()
    }

    companion object {
        val TAG: String = ExitDialogFragment::class.java.simpleName

        fun newInstance(): ExitDialogFragment {
            return ExitDialogFragment()
        }
    }
}
