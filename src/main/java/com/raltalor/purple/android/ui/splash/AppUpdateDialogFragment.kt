/*
 * Shows a dialog that asks the user to update the app, with a single button that opens an update
 * target and then finishes the hosting activity. The URL arrives through the fragment arguments
 * from newInstance and is read back in onCreate. AppStatusManager and ResourceConfig are supplied
 * through inject(component), and they decide between a test URL, a store intent and the given URL.
 */
package com.raltalor.purple.android.ui.splash

import android.app.Dialog
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import androidx.appcompat.app.AlertDialog
import com.raltalor.purple.android.ActivityComponent
import com.raltalor.purple.android.R
import com.raltalor.purple.android.config.ResourceConfig
import com.raltalor.purple.android.status.AppStatusManager
import com.raltalor.purple.android.ui.BaseDialogFragment
import javax.inject.Inject

class AppUpdateDialogFragment : BaseDialogFragment() {

    @Inject
    lateinit var appStatusManager: AppStatusManager

    @Inject
    lateinit var appConfigurationManager: ResourceConfig

    /**
     * Holds the URL read from the arguments in onCreate, and it may be null when newInstance got
     * null.
     */
    private var updateUrl: String? = null

    companion object {

        val TAG: String = AppUpdateDialogFragment::class.java.simpleName

        /**
         * Stores the URL under "UPDATE_URL", which must match the key read in onCreate, so it
         * survives fragment recreation.
         */
        fun newInstance(updateUrl: String?): AppUpdateDialogFragment {
            val fragment = AppUpdateDialogFragment()
            val args = Bundle()
            args.putString("UPDATE_URL", updateUrl)
            fragment.arguments = args
            return fragment
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        return AlertDialog.Builder(requireActivity(), R.style.ui_AlertDialog)
            .setMessage(getString(R.string.appUpdateMessage))
            .setPositiveButton(R.string.appUpdateButton) { dialog, which ->
                onPositiveButtonClicked(dialog, which)
            }
            .create()
    }

    override fun inject(component: ActivityComponent) {
        component.inject(this)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        updateUrl = requireArguments().getString("UPDATE_URL")
    }

    private fun onPositiveButtonClicked(dialog: DialogInterface, which: Int) {
        dialog.dismiss()
        // Test mode comes first and overrides any passed URL. Otherwise TextUtils.isEmpty treats
        // both null and "" as empty, so for example newInstance(null) falls back to the Play Store
        // intent.
        val intent =
            if (appConfigurationManager.isTestMode) {
                Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.testUpdateUrl)))
            } else if (TextUtils.isEmpty(updateUrl)) {
                appStatusManager.playStoreIntent()
            } else {
                Intent(Intent.ACTION_VIEW, Uri.parse(updateUrl))
            }
        startActivity(intent)
        // Runs after startActivity, so the hosting activity closes only once the update target has
        // been launched.
        requireActivity().finish()
    }
}
