/*
 * Shows an alert telling the user that storage is missing. One button closes it, and another sends
 * the in-app action URL that opens settings and then closes it. Back presses and outside taps do
 * not close it. When it is dismissed, it stores a boolean setting under the
 * storageMissingDialogShown resource key. Its three managers are filled in by the component's
 * inject call in inject.
 */
package com.raltalor.purple.android.ui

import android.app.Dialog
import android.content.DialogInterface
import android.net.Uri
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import com.raltalor.purple.android.ActivityComponent
import com.raltalor.purple.android.R
import com.raltalor.purple.android.actionurls.ActionUrl
import com.raltalor.purple.android.actionurls.ActionUrlManager
import com.raltalor.purple.android.config.SettingsStore
import com.raltalor.purple.android.kiosk.IssueContentManager
import javax.inject.Inject
import mu.KLogging

class DefaultStorageMissingDialogFragment : BaseDialogFragment() {

    @Inject
    lateinit var actionUrlManager: ActionUrlManager

    @Inject
    lateinit var issueContentManager: IssueContentManager

    @Inject
    lateinit var settingsManager: SettingsStore

    companion object : KLogging() {

        private val TAG = DefaultStorageMissingDialogFragment::class.java.simpleName

        /**
         * Returns the simple class name.
         */
        val logTag: String
            get() {
                return TAG
            }

        fun newInstance(): DefaultStorageMissingDialogFragment {
            return DefaultStorageMissingDialogFragment()
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = AlertDialog.Builder(requireActivity(), R.style.ui_AlertDialog)
            .setTitle(R.string.storageMissingTitle)
            .setMessage(R.string.storageMissingMessage)
            .setPositiveButton(R.string.storageMissingConfirm) { di, _ ->
                di.dismiss()
            }
            .setNeutralButton(R.string.storageMissingOpenSettings) { di, _ ->
                actionUrlManager.handleActionUrlAsync(ActionUrl(Uri.parse("purple://app/settings/open"), emptyMap()))
                // Closes the dialog right after handing the settings action URL to the manager, so
                // the dismissal handlers still run.
                di.dismiss()
            }
            .setOnDismissListener {
                // Records that the dialog was shown whenever the AlertDialog is dismissed,
                // whichever button the user pressed.
                settingsManager.putBooleanRes(R.string.storageMissingDialogShown, true)
            }
            .create()
        // With cancelling turned off, a button press is the only way for the user to close the
        // dialog.
        dialog.setCancelable(false)
        dialog.setCanceledOnTouchOutside(false)

        return dialog
    }

    /**
     * Stores the same shown flag again when the fragment itself is dismissed.
     */
    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        settingsManager.putBooleanRes(R.string.storageMissingDialogShown, true)
    }

    override fun inject(component: ActivityComponent) {
        component.inject(this)
    }
}
