package com.raltalor.purple.android

import androidx.fragment.app.FragmentManager
import progress.ProgressFragment
import utils.showDialog

/**
 * Callback that uses a [FragmentManager] to show or dismiss the [ProgressFragment].
 *
 * @property manager The [FragmentManager] used to show or dismiss the [ProgressFragment].
 * @property progressId The progress ID for the [ProgressFragment].
 */
internal class NavigationActionUrlHandlerCreateDelayProgressClosure2x1(
    private val manager: FragmentManager,
    private val progressId: String
) : (Boolean) -> Unit {

    private fun createProgressFragment(progressId: String) =
        ProgressFragment.newInstance(
            progressId,
            R.string.progressTitle,
            R.string.progressMessage)

    fun setProgressShown(shown: Boolean) {
        NavigationActionUrlHandler.logger.info { "showProgress: $shown" }
        if (shown) {
            manager.showDialog(ProgressFragment.TAG) { createProgressFragment(progressId) }
        } else {
            val fragment = manager.findFragmentByTag(ProgressFragment.TAG)
            (fragment as? ProgressFragment)?.dismissProgress()
        }
    }

    override fun invoke(shown: Boolean) {
        setProgressShown(shown)
    }
}
