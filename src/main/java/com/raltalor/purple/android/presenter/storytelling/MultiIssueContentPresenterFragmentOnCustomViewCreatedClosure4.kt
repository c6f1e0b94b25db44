/*
 * Runs as a suspending block on a CoroutineScope. It records one open-content tracking event using
 * the ids from the navigation args' tracking config, then sets the fragment's trackingPending
 * flag. Both steps are skipped when savedInstanceState is non-null, so a recreated fragment does
 * not track the same open again.
 */
package com.raltalor.purple.android.presenter.storytelling

import android.os.Bundle
import kotlinx.coroutines.CoroutineScope
import tracking.TrackingEvent

internal class MultiIssueContentPresenterFragmentOnCustomViewCreatedClosure4(
    private val savedInstanceState: Bundle?,
    private val fragment: MultiIssueContentPresenterFragment
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        // only track on first creation, not when restoring state
        if (savedInstanceState == null) {
            val openContentParams = fragment.navArgs.openContentParams
            val trackingConfig = openContentParams.trackingConfig
            fragment.trackingManager.track(
                TrackingEvent(
                    issueId = trackingConfig.issueId,
                    contentId = trackingConfig.contentId
                )
            )
            fragment.trackingPending = true
        }
    }
}
