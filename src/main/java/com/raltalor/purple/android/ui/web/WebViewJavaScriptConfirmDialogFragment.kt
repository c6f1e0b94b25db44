package com.raltalor.purple.android.ui.web

import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.core.os.bundleOf
import androidx.fragment.app.setFragmentResult
import com.raltalor.purple.android.ActivityComponent
import com.raltalor.purple.android.ui.BaseDialogFragment
import mu.KLogging
import themes.DialogThemes
import app.navigation.StringResources
import commons.CommonStrings
class WebViewJavaScriptConfirmDialogFragment : BaseDialogFragment() {

    private val requestId by lazy { requireArguments().getString("requestId") ?: "" }

    private val message by lazy { requireArguments().getString("message") ?: "" }

    override fun inject(component: ActivityComponent) = Unit

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        return AlertDialog.Builder(requireActivity(), DialogThemes.ALERT)
                .setTitle(StringResources.dialogTitle)
                .setMessage(message)
                .setPositiveButton(CommonStrings.positiveButtonLabel) { _, _ ->
                    sendResult(requestId, true)
                }
                .setNegativeButton(CommonStrings.negativeButtonLabel) { _, _ ->
                    sendResult(requestId, false)
                }
                .create()
    }

    override fun onCancel(dialog: DialogInterface) {
        sendResult(requestId, false)
        super.onCancel(dialog)
    }

    private fun sendResult(requestId: String, result: Boolean) {
        setFragmentResult(requestId, bundleOf("confirm" to result))
    }

    companion object : KLogging() {

        fun newInstance(requestId: String, message: String): WebViewJavaScriptConfirmDialogFragment {
            return WebViewJavaScriptConfirmDialogFragment().apply {
                arguments = bundleOf("requestId" to requestId, "message" to message)
            }
        }
    }
}
