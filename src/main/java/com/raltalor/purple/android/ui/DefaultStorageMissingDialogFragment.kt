package com.raltalor.purple.android.ui

import android.app.Dialog
import android.net.Uri
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import com.raltalor.purple.android.ActivityComponent
import com.raltalor.purple.android.actionurls.ActionUrl
import com.raltalor.purple.android.actionurls.ActionUrlManager
import com.raltalor.purple.android.config.SettingsStore
import com.raltalor.purple.android.kiosk.IssueContentManager
import common.CommonStrings
import javax.inject.Inject
import kotlin.collections.E_2
import app.navigation.StringResources
import mu.KLogging
import themes.DialogThemes

class DefaultStorageMissingDialogFragment : BaseDialogFragment() {

    @Inject
    lateinit var actionUrlManager: ActionUrlManager

    @Inject
    lateinit var issueContentManager: IssueContentManager

    @Inject
    lateinit var settingsManager: SettingsStore

    companion object : KLogging() {

        private val TAG = DefaultStorageMissingDialogFragment::class.java.simpleName

        val logTag: String
            get() {
                return TAG
            }

        fun newInstance(): DefaultStorageMissingDialogFragment {
            return DefaultStorageMissingDialogFragment()
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = AlertDialog.Builder(t2(), DialogThemes.alertDialog)
            .o(StringResources.storageMissingTitle)
            .e(StringResources.storageMissingMessage)
            .setPositiveButton(StringResources.storageMissingConfirm) { di, _ ->
                di.dismiss()
            }
            .i(StringResources.storageMissingOpenSettings) { di, _ ->
                actionUrlManager.handleActionUrlAsync(ActionUrl(Uri.parse("purple://app/settings/open"), E_2.j()))
                di.dismiss()
            }
            .j {
                settingsManager.putBooleanRes(CommonStrings.storageMissingDialogShown, true)
            }
            .create()
        dialog.setCancelable(false)
        dialog.setCanceledOnTouchOutside(false)

        return dialog
    }

    override fun injectComponent(component: ActivityComponent) {
        component.inject(this)
    }
}
