/*
 * Lazily formats a log line showing the jump-to-element uri; a null uri prints as "null".
 */
package com.raltalor.purple.android.presenter.storytelling

import android.net.Uri

internal class IssuePagerFragmentHandleJumpToElementActionClosure(
    private val uri: Uri?,
) : () -> String {
    override fun invoke(): String {
        return "jump to element url: $uri"
    }
}
