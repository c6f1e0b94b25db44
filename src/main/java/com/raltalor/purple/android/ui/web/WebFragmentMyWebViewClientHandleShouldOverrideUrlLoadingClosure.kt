/*
 * Supplies on demand a message that no activity was found, with the intent's string form, or null.
 */
package com.raltalor.purple.android.ui.web

import android.content.Intent

internal class WebFragmentMyWebViewClientHandleShouldOverrideUrlLoadingClosure(private val intent: Intent?) : () -> Any? {
    override fun invoke(): Any? {
        return "Could not find activity for url: $intent"
    }
}
