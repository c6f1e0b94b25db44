/*
 * Lazily formats the log text for a soft-bookmark that could not be deserialized, including the
 * IOException's message.
 */
package com.raltalor.purple.android.presenter.storytelling

import java.io.IOException

internal class IssuePagerFragmentSetIssueClosure(
    private val exception: IOException,
) : () -> String {
    override fun invoke(): String {
        return "Could not deserialize soft-bookmark: ${exception.message}"
    }
}
