/*
 * Lazily formats the log text for a failed bookmark menu update, embedding the throwable's
 * message, which may print as "null".
 */
package com.raltalor.purple.android.presenter.storytelling

internal class BookmarkMenuUpdateErrorMessage(
    private val throwable: Throwable,
) : () -> String {
    override fun invoke(): String {
        return "Could not update bookmark menu item: ${throwable.message}"
    }
}
