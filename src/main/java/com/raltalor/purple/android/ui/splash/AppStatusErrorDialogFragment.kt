/*
 * Shows a non-cancelable alert for an app-status check that failed with a retryable code, choosing
 * the message from the response code in the navigation arguments. Its only button dismisses the
 * dialog and asks the injected initialization manager to run initialization again. The manager has
 * to be injected through inject before the button can work.
 */
package com.raltalor.purple.android.ui.splash

import android.app.Dialog
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.navigation.fragment.navArgs
import com.raltalor.purple.android.ActivityComponent
import com.raltalor.purple.android.R
import com.raltalor.purple.android.core.startup.AppInitializationManager
import com.raltalor.purple.android.status.AppGuardResponseCode
import com.raltalor.purple.android.ui.BaseDialogFragment
import javax.inject.Inject

class AppStatusErrorDialogFragment : BaseDialogFragment() {

    private val navArgsDelegate: AppStatusErrorDialogFragmentArgs by navArgs()

    @Inject
    lateinit var appInitializationManager: AppInitializationManager

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val builder = AlertDialog.Builder(requireActivity(), R.style.ui_AlertDialog)
        // Only UNKNOWN, OFFLINE and LOCALE_CHANGED have a message here. OK, FORBIDDEN and
        // UPDATE_REQUIRED throw IllegalStateException, so the dialog must only be opened with the
        // other three codes.
        val messageResource = when (navArgsDelegate.responseCode) {
            AppGuardResponseCode.UNKNOWN -> R.string.unknownMessage
            AppGuardResponseCode.OFFLINE -> R.string.offlineMessage
            AppGuardResponseCode.LOCALE_CHANGED -> R.string.localeChangedMessage
            AppGuardResponseCode.OK, AppGuardResponseCode.FORBIDDEN, AppGuardResponseCode.UPDATE_REQUIRED -> throw IllegalStateException()
        }
        val dialog = builder
            .setMessage(messageResource)
            .setPositiveButton(R.string.retry) { _, _ -> onRetryClicked() }
            .create()
        // Both flags are cleared so that a back press or a tap outside cannot close the dialog,
        // which leaves retry as the only way out.
        dialog.apply {
            setCancelable(false)
            setCanceledOnTouchOutside(false)
        }
        return dialog
    }

    override fun inject(component: ActivityComponent) {
        component.inject(this)
    }

    private fun onRetryClicked() {
        dismiss()
        appInitializationManager.retryInitialization()
    }
}
