/*
 * Confirmation dialog that deletes all downloaded issues of one storage, identified by the storage
 * id in its arguments. Once the dialog is shown, the positive button gets its own click handler;
 * deleteContent then hides both buttons, looks up the storage and turns each progress state of the
 * view model into the dialog's message. The dialog closes itself when done or when the storage is
 * gone, and becomes cancelable again on error.
 */
package com.raltalor.purple.android.app.purple.settings

import android.app.Dialog
import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.viewModels
import androidx.lifecycle.lifecycleScope
import com.raltalor.purple.android.ActivityComponent
import com.raltalor.purple.android.R
import com.raltalor.purple.android.content.manager.api.ContentManager
import com.raltalor.purple.android.content.manager.database.Storage
import com.raltalor.purple.android.createViewModelFactory
import com.raltalor.purple.android.kiosk.KioskManager
import com.raltalor.purple.android.ui.BaseDialogFragment
import com.raltalor.purple.android.ui.settings.DeleteContentProgressDialogViewModel
import com.raltalor.purple.android.ui.settings.DeleteContentProgressDialogViewModel.DeleteProgressState
import issues.DownloadableIssueService
import javax.inject.Inject
import kotlinx.coroutines.launch

/**
 * Asks whether to delete the downloaded issues of a storage and deletes them with the
 * [DeleteContentProgressDialogViewModel], showing its progress.
 */
class DeleteContentDialogFragment : BaseDialogFragment() {

    @Inject
    lateinit var kioskManager: KioskManager

    @Inject
    lateinit var contentManager: ContentManager

    @Inject
    lateinit var downloadableIssueService: DownloadableIssueService

    /**
     * The factory reads the injected fields when the view model is first created, so viewModel
     * must not be touched before inject has run.
     */
    private val viewModel by viewModels<DeleteContentProgressDialogViewModel> {
        createViewModelFactory { DeleteContentProgressDialogViewModel(kioskManager, contentManager, downloadableIssueService) }
    }

    override fun inject(component: ActivityComponent) {
        component.inject(this)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = AlertDialog.Builder(requireContext(), R.style.ui_AlertDialog)
            .setTitle(R.string.settings_delete_content_title)
            .setMessage(R.string.settings_delete_content_message)
            .setPositiveButton(R.string.settings_delete_content_button, null)
            .setNegativeButton(android.R.string.cancel, null)
            .create()
        // the deletion runs in the dialog, which stays open until it is done
        dialog.setOnShowListener {
            // getButton returns the buttons only once the dialog is shown; replacing the listener
            // keeps the default one from closing it.
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener { deleteContent(dialog) }
        }
        return dialog
    }

    private fun deleteContent(dialog: AlertDialog) {
        // Not cancelable and with no buttons, the dialog lets the user neither leave nor start a
        // second deletion while one runs.
        isCancelable = false
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).visibility = View.GONE
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).visibility = View.GONE
        lifecycleScope.launch {
            // A missing argument becomes an empty id; an unknown id ends the dialog without
            // deleting anything.
            val storage = contentManager.getStorage(requireArguments().getString(ARG_STORAGE_ID).orEmpty())
            if (storage == null) {
                // State-loss variant, because the coroutine may finish after the activity has
                // saved its state.
                dismissAllowingStateLoss()
                return@launch
            }
            viewModel.deleteContent(storage).collect { state ->
                when (state) {
                    is DeleteProgressState.InProgress ->
                        dialog.setMessage(getString(R.string.settings_delete_content_progress, state.deleted, state.total))
                    is DeleteProgressState.Completed -> dismissAllowingStateLoss()
                    is DeleteProgressState.Error -> {
                        // On error only the cancel button comes back; the positive button stays
                        // hidden, so a retry needs a new dialog.
                        dialog.setMessage(getString(R.string.settings_delete_content_error))
                        isCancelable = true
                        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).visibility = View.VISIBLE
                    }
                    DeleteProgressState.Idle -> Unit
                }
            }
        }
    }

    fun showAllowingStateLoss(fragmentManager: FragmentManager, tag: String) {
        // Commits with state loss allowed, so the dialog can be added even after the host has
        // saved its state.
        fragmentManager.beginTransaction().add(this, tag).commitAllowingStateLoss()
    }

    companion object {
        const val TAG = "DeleteContentDialogFragment"

        private const val ARG_STORAGE_ID = "storage_id"

        fun newInstance(storage: Storage) = DeleteContentDialogFragment().apply {
            // Only the storage id is kept, so the storage can be looked up again after the
            // fragment is recreated.
            arguments = Bundle().apply { putString(ARG_STORAGE_ID, storage.id) }
        }
    }
}
