/*
 * Lazily builds the screenshot failure log text, reporting the width and height that were
 * attempted.
 */
package com.raltalor.purple.android.presenter.storytelling

internal class IssuePagerFragmentCreateScreenshotClosure(
    private val width: Int,
    private val height: Int,
) : () -> String {
    override fun invoke(): String {
        return "Could not create screenshot, width: $width height: $height"
    }
}
