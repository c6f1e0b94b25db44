/*
 * Progress dialog that moves the content packages of all issues on a source storage to a
 * destination storage. The move starts in onCreate and runs in the lifecycle scope; each progress
 * update rewrites the message, and the dialog dismisses itself when the move ends, fails or can't
 * start.
 */
package com.raltalor.purple.android.app.purple.settings

import android.app.Dialog
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.lifecycle.lifecycleScope
import com.raltalor.purple.android.ActivityComponent
import com.raltalor.purple.android.R
import com.raltalor.purple.android.content.manager.api.ContentManager
import com.raltalor.purple.android.content.manager.database.Storage
import com.raltalor.purple.android.ui.BaseDialogFragment
import com.raltalor.purple.android.ui.settings.getStorageIssues
import issues.DownloadableIssueService
import javax.inject.Inject
import kotlinx.coroutines.launch
import mu.KLogging

/**
 * Moves the downloaded issues of one storage to another with the [ContentManager], showing the progress.
 */
class MoveContentDialogFragment : BaseDialogFragment() {

    @Inject
    lateinit var contentManager: ContentManager

    @Inject
    lateinit var downloadableIssueService: DownloadableIssueService

    override fun inject(component: ActivityComponent) {
        component.inject(this)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The dialog has no buttons and can't be cancelled, so it closes only through the dismiss
        // below.
        isCancelable = false
        lifecycleScope.launch {
            try {
                val source = contentManager.getStorage(requireArguments().getString(ARG_SOURCE).orEmpty())
                val destination = contentManager.getStorage(requireArguments().getString(ARG_DESTINATION).orEmpty())
                // If either storage id is unknown, nothing is moved and the dialog closes at once.
                if (source != null && destination != null) {
                    val packages = getStorageIssues(contentManager, downloadableIssueService, source).map { it.contentPackage }
                    // The safe cast below skips updates that arrive while no AlertDialog exists;
                    // otherwise the message shows, for example, 4 and 12 for four of twelve
                    // packages moved.
                    contentManager.movePackages(packages, destination).collect { progress ->
                        (dialog as? AlertDialog)?.setMessage(
                            getString(R.string.settings_move_content_progress, progress.movedCount, progress.totalCount)
                        )
                    }
                }
            } catch (e: Exception) {
                // Failures are only logged; the dialog then closes just as after a finished move.
                logger.error(e) { "Error moving content: ${e.message}" }
            }
            dismissAllowingStateLoss()
        }
    }

    /**
     * The message shows 0 and 0 until the first progress update arrives.
     */
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog =
        AlertDialog.Builder(requireContext(), R.style.ui_AlertDialog)
            .setTitle(R.string.settings_move_content_title)
            .setMessage(getString(R.string.settings_move_content_progress, 0, 0))
            .create()

    companion object : KLogging() {
        const val TAG = "MoveContentDialogFragment"

        private const val ARG_SOURCE = "source"
        private const val ARG_DESTINATION = "destination"

        fun newInstance(source: Storage, destination: Storage) = MoveContentDialogFragment().apply {
            arguments = Bundle().apply {
                putString(ARG_SOURCE, source.id)
                putString(ARG_DESTINATION, destination.id)
            }
        }
    }
}
