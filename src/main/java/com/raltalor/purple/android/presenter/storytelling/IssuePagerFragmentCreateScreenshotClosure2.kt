/*
 * Stateless singleton supplying the log text for a screenshot that failed because no view was
 * available.
 */
package com.raltalor.purple.android.presenter.storytelling

internal object IssuePagerFragmentCreateScreenshotClosure2 : () -> String {
    override fun invoke(): String {
        return "Could not create screenshot, no view available"
    }
}
