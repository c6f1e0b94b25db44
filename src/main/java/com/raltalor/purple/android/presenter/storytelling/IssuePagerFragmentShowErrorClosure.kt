/*
 * Lazily builds a generic error log line from a throwable's message, which may print as "null".
 */
package com.raltalor.purple.android.presenter.storytelling

internal class IssuePagerFragmentShowErrorClosure(
    private val throwable: Throwable,
) : () -> String {
    override fun invoke(): String {
        return "Error: ${throwable.message}"
    }
}
