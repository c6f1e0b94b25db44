package com.raltalor.purple.android.ui.splash

import android.app.Dialog
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.navigation.fragment.navArgs
import app.navigation.StringResources
import com.raltalor.purple.android.ActivityComponent
import com.raltalor.purple.android.core.startup.AppInitializationManager
import com.raltalor.purple.android.status.AppGuardResponseCode
import com.raltalor.purple.android.ui.BaseDialogFragment
import theme.DialogThemes
import common.CommonStrings
import javax.inject.Inject

class AppStatusErrorDialogFragment : BaseDialogFragment() {

    private val navArgsDelegate: AppStatusErrorDialogFragmentArgs by navArgs()

    @Inject
    lateinit var appInitializationManager: AppInitializationManager

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val builder = AlertDialog.Builder(requireActivity(), DialogThemes.alert)
        val messageResource = when (navArgsDelegate.responseCode) {
            AppGuardResponseCode.UNKNOWN -> StringResources.unknownMessage
            AppGuardResponseCode.OFFLINE -> StringResources.offlineMessage
            AppGuardResponseCode.LOCALE_CHANGED -> StringResources.localeChangedMessage
            AppGuardResponseCode.OK, AppGuardResponseCode.FORBIDDEN, AppGuardResponseCode.UPDATE_REQUIRED -> throw IllegalStateException()
        }
        val dialog = builder
            .e(messageResource)
            .setPositiveButton(CommonStrings.retry) { _, _ -> onRetryClicked() }
            .create()
        dialog.apply {
            setCancelable(false)
            setCanceledOnTouchOutside(false)
        }
        return dialog
    }

    override fun injectComponent(component: ActivityComponent) {
        component.inject(this)
    }

    private fun onRetryClicked() {
        T2()
        appInitializationManager.retryInitialization()
    }
}
