/*
 * Supplies a fixed message when invoked, for the case where no issue can be displayed.
 */
package com.raltalor.purple.android.presenter.storytelling

internal object MultiIssueContentPresenterFragmentShowNoIssueFoundClosure : () -> Any {
    override fun invoke(): String = "No issue found to display, exiting presenter"
}
