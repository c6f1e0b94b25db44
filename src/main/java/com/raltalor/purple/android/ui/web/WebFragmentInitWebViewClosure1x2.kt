/*
 * Supplies on demand a message naming the URL that could not be opened and the exception's
 * message.
 */
package com.raltalor.purple.android.ui.web

internal class WebFragmentInitWebViewClosure1x2(
    private val url: String,
    private val exception: Exception
) : () -> Any? {
    override fun invoke(): Any? {
        return "Could not open url $url: ${exception.message}"
    }
}
