/*
 * Shows a one-button alert with a message and reports the outcome through the fragment result API
 * under the caller's request id. newInstance stores both strings in the arguments bundle, and the
 * lazy properties read them back. Tapping OK sends confirm as true, and cancelling sends false.
 */
package com.raltalor.purple.android.ui.web

import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.core.os.bundleOf
import androidx.fragment.app.setFragmentResult
import com.raltalor.purple.android.ActivityComponent
import com.raltalor.purple.android.R
import com.raltalor.purple.android.ui.BaseDialogFragment
import mu.KLogging
class WebViewJavaScriptAlertDialogFragment : BaseDialogFragment() {

    /**
     * Read on first use, and requireArguments throws if the fragment was built without arguments.
     */
    private val requestId by lazy { requireArguments().getString("requestId") ?: "" }

    private val message by lazy { requireArguments().getString("message") ?: "" }

    override fun inject(component: ActivityComponent) = Unit

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        return AlertDialog.Builder(requireActivity(), R.style.ui_AlertDialog)
                .setTitle(R.string.dialogTitle)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok) { _, _ ->
                    sendResult(requestId, true)
                }
                .create()
    }

    override fun onCancel(dialog: DialogInterface) {
        // A back press or outside tap counts as a refusal, so the listener still gets an answer.
        sendResult(requestId, false)
        super.onCancel(dialog)
    }

    private fun sendResult(requestId: String, result: Boolean) {
        // Listeners registered for requestId receive a bundle whose confirm key holds the outcome.
        setFragmentResult(requestId, bundleOf("confirm" to result))
    }

    companion object : KLogging() {

        fun newInstance(requestId: String, message: String): WebViewJavaScriptAlertDialogFragment {
            return WebViewJavaScriptAlertDialogFragment().apply {
                arguments = bundleOf("requestId" to requestId, "message" to message)
            }
        }
    }
}
