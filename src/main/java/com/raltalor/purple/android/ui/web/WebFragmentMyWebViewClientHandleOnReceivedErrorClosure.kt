/*
 * Supplies on demand a message prefixed with handleOnReceivedError, followed by the given detail.
 */
package com.raltalor.purple.android.ui.web

internal class WebFragmentMyWebViewClientHandleOnReceivedErrorClosure(private val detail: String) : () -> Any? {
    override fun invoke(): Any? {
        return "handleOnReceivedError: $detail"
    }
}
