/*
 * Shows the startup initialization error alert. OK dismisses the dialog and finishes the host
 * activity. A retry button, which dismisses the dialog and restarts initialization, appears only
 * if the manager's status is Error when the dialog is built. The manager is read in
 * onCreateDialog, so injection must come first.
 */
package com.raltalor.purple.android.ui.splash

import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import com.raltalor.purple.android.ActivityComponent
import com.raltalor.purple.android.R
import com.raltalor.purple.android.core.startup.AppInitializationManager
import com.raltalor.purple.android.core.startup.AppInitializationManager.InitializationStatus
import com.raltalor.purple.android.ui.BaseDialogFragment
import javax.inject.Inject

class InitializationErrorDialogFragment : BaseDialogFragment() {

    @Inject
    lateinit var appInitializationManager: AppInitializationManager

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val builder =
            AlertDialog.Builder(requireActivity(), R.style.ui_AlertDialog)
                .setMessage(R.string.initializationErrorMessage)
                .setPositiveButton(android.R.string.ok) { dialog, _ -> onOkClicked(dialog) }
        // The status is read once, at creation. If it changes later, the buttons stay as they were
        // built, with or without retry.
        if (appInitializationManager.initializationStatus.value is InitializationStatus.Error) {
            builder.setNegativeButton(R.string.retry) { _, _ -> onRetryClicked() }
        }
        return builder.create()
    }

    override fun inject(component: ActivityComponent) {
        component.inject(this)
    }

    private fun onOkClicked(dialog: DialogInterface) {
        dialog.dismiss()
        requireActivity().finish()
    }

    private fun onRetryClicked() {
        // Here the fragment's own dismiss is used, whereas OK closes the dialog through the
        // DialogInterface passed to the click listener.
        dismiss()
        appInitializationManager.retryInitialization()
    }

    companion object {
        val TAG: String = InitializationErrorDialogFragment::class.java.simpleName

        fun newInstance(): InitializationErrorDialogFragment {
            return InitializationErrorDialogFragment()
        }
    }
}
