/*
 * Lazily formats the log text for a url that no activity could open externally, embedding the
 * ActivityNotFoundException's message.
 */
package com.raltalor.purple.android.presenter.storytelling

import android.content.ActivityNotFoundException

internal class IssuePagerFragmentOpenExternalUrlClosure(
    private val exception: ActivityNotFoundException,
) : () -> String {
    override fun invoke(): String {
        return "Could not open url externally: ${exception.message}"
    }
}
