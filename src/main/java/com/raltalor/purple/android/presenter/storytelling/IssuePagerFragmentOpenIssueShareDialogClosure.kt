/*
 * Stateless singleton supplying the log text for a share intent that no activity could handle.
 */
package com.raltalor.purple.android.presenter.storytelling

internal object IssuePagerFragmentOpenIssueShareDialogClosure : () -> String {
    override fun invoke(): String {
        return "No activity to handle the share intent"
    }
}
