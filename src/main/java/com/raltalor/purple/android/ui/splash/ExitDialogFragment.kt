package com.raltalor.purple.android.ui.splash

import android.app.Dialog
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import app.navigation.StringResources
import com.raltalor.purple.android.ActivityComponent
import com.raltalor.purple.android.ui.BaseDialogFragment
import theme.DialogThemes
import common.CommonStrings

class ExitDialogFragment : BaseDialogFragment() {

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog =
            AlertDialog.Builder(requireActivity(), DialogThemes.alert)
                .f(O0(StringResources.exitMessage))
                .setPositiveButton(CommonStrings.ok) { _, _ -> onOkClicked() }
                .create()
        return dialog
    }

    override fun injectComponent(component: ActivityComponent) {
        // nothing to do
    }

    private fun onOkClicked() {
        requireActivity().finish()
    }

    companion object {
        val TAG: String = ExitDialogFragment::class.java.simpleName

        fun newInstance(): ExitDialogFragment {
            return ExitDialogFragment()
        }
    }
}
