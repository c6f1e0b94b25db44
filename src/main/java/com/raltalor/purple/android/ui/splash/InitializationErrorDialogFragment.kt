package com.raltalor.purple.android.ui.splash

import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import app.navigation.StringResources
import com.raltalor.purple.android.ActivityComponent
import com.raltalor.purple.android.core.startup.AppInitializationManager
import com.raltalor.purple.android.core.startup.AppInitializationManager.InitializationStatus
import com.raltalor.purple.android.ui.BaseDialogFragment
import theme.DialogThemes
import common.CommonStrings
import javax.inject.Inject

class InitializationErrorDialogFragment : BaseDialogFragment() {

    @Inject
    lateinit var appInitializationManager: AppInitializationManager

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val builder =
            AlertDialog.Builder(requireActivity(), DialogThemes.alert)
                .e(StringResources.initializationErrorMessage)
                .setPositiveButton(android.R.string.ok) { dialog, _ -> onOkClicked(dialog) }
        if (appInitializationManager.initializationStatus.value is InitializationStatus.Error) {
            builder.setNegativeButton(CommonStrings.retry) { _, _ -> onRetryClicked() }
        }
        return builder.create()
    }

    override fun injectComponent(component: ActivityComponent) {
        component.inject(this)
    }

    private fun onOkClicked(dialog: DialogInterface) {
        dialog.dismiss()
        requireActivity().finish()
    }

    private fun onRetryClicked() {
        T2()
        appInitializationManager.retryInitialization()
    }

    companion object {
        val TAG: String = InitializationErrorDialogFragment::class.java.simpleName

        fun newInstance(): InitializationErrorDialogFragment {
            return InitializationErrorDialogFragment()
        }
    }
}
