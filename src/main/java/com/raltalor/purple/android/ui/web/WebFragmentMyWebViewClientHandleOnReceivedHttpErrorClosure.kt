/*
 * Supplies on demand a message prefixed with handleOnReceivedHttpError, followed by the given
 * detail text.
 */
package com.raltalor.purple.android.ui.web

internal class WebFragmentMyWebViewClientHandleOnReceivedHttpErrorClosure(private val detail: String) : () -> Any? {
    override fun invoke(): Any? {
        return "handleOnReceivedHttpError: $detail"
    }
}
