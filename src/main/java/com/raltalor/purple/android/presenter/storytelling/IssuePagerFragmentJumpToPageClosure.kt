/*
 * Lazily builds the log text for a failed page jump, naming the page id that matched no page.
 */
package com.raltalor.purple.android.presenter.storytelling

internal class IssuePagerFragmentJumpToPageClosure(
    private val pageId: String?,
) : () -> String {
    override fun invoke(): String {
        return "Cannot jump to page: page with id $pageId not found"
    }
}
