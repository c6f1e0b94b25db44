/*
 * Lazily formats the log text for an unknown jump-to-element page. The page is read from the
 * AtomicReference only at invoke time, so the message reflects the latest value stored there.
 */
package com.raltalor.purple.android.presenter.storytelling

import java.util.concurrent.atomic.AtomicReference

internal class IssuePagerFragmentHandleJumpToElementActionClosure2(
    private val page: AtomicReference<String?>,
) : () -> String {
    override fun invoke(): String {
        return "Unknown page for jump to element url: ${page.get()}"
    }
}
