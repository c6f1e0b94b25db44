/*
 * Builds the request handlers' web responses. It derives a MIME type from the path's extension,
 * sets a text encoding only for textual types, and adds a wildcard CORS header so pages of any
 * origin may read the resource.
 */
package com.raltalor.purple.android.ui.web

import android.webkit.MimeTypeMap
import android.webkit.WebResourceResponse
import java.io.InputStream
import java.net.URLConnection

/**
 * A web response with the content of [path] read from [input], typed by the path's extension.
 */
internal fun resourceResponse(path: String, input: InputStream): WebResourceResponse {
    val extension = MimeTypeMap.getFileExtensionFromUrl(path).orEmpty().lowercase()
    // Three lookups in turn: the platform's extension map, the JDK's guess from the file name,
    // then a small fixed table. A type none of them knows becomes application/octet-stream.
    val mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension)
        ?: URLConnection.guessContentTypeFromName(path)
        ?: when (extension) {
            "js" -> "application/javascript"
            "css" -> "text/css"
            "json" -> "application/json"
            "svg" -> "image/svg+xml"
            else -> "application/octet-stream"
        }
    // For example, text/html, application/javascript and application/json get UTF-8, while
    // image/png gets null, so its bytes are passed through undecoded.
    val encoding = if (mimeType.startsWith("text/") || mimeType.endsWith("javascript") || mimeType.endsWith("json")) "UTF-8" else null
    return WebResourceResponse(mimeType, encoding, input).apply {
        responseHeaders = mapOf("Access-Control-Allow-Origin" to "*")
    }
}
