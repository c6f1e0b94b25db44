/*
 * Shows a simple warning dialog with a fixed message and an OK button. It takes no arguments and
 * needs no injected dependencies.
 */
package com.raltalor.purple.android.ui.splash

import android.app.Dialog
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import com.raltalor.purple.android.ActivityComponent
import com.raltalor.purple.android.R
import com.raltalor.purple.android.ui.BaseDialogFragment

class WarningDialogFragment : BaseDialogFragment() {

    companion object {

        val TAG: String = WarningDialogFragment::class.java.simpleName

        /**
         * Sets no arguments Bundle, because the dialog's content comes entirely from string
         * resources.
         */
        fun newInstance(): WarningDialogFragment {
            val fragment = WarningDialogFragment()
            return fragment
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // Passing a null listener means the OK button only dismisses the dialog and runs no other
        // action.
        return AlertDialog.Builder(requireActivity(), R.style.ui_AlertDialog)
            .setMessage(R.string.warningMessage)
            .setPositiveButton(R.string.ok, null)
            .create()
    }

    override fun inject(component: ActivityComponent) {
        // nothing to inject
    }
}
