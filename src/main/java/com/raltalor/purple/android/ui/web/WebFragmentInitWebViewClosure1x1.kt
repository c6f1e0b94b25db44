package com.raltalor.purple.android.ui.web

import android.net.Uri
import java.util.concurrent.atomic.AtomicReference

/**
 * Reads the uri from the shared reference only when the message is built.
 */
internal class WebFragmentInitWebViewClosure1x1(private val uri: AtomicReference<Uri?>) : () -> Any? {
    override fun invoke(): Any? {
        return "Open external url in chrome tab: ${uri.get()}"
    }
}
