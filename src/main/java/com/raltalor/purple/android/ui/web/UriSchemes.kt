package com.raltalor.purple.android.ui.web

import android.app.Activity
import android.content.ContentResolver
import android.net.Uri
import android.text.Spannable
import android.text.util.Linkify

/**
 * The URI schemes the web screens tell apart.
 */
object UriSchemes {
    const val RESOURCE = "resource"

    fun isHttpUri(uri: Uri): Boolean = uri.scheme == "http" || uri.scheme == "https"

    fun isFileUri(uri: Uri): Boolean = uri.scheme == ContentResolver.SCHEME_FILE

    fun isContentUri(uri: Uri): Boolean = uri.scheme == ContentResolver.SCHEME_CONTENT

    fun isResourceUri(uri: Uri): Boolean = uri.scheme == RESOURCE

    /**
     * The [url] without its scheme and "://" (e.g. "file:///a/b" -> "/a/b").
     */
    fun stripScheme(url: String): String = url.substringAfter("://", url)

    /**
     * Makes the web addresses and e-mail addresses in [text] clickable links.
     */
    fun formatLinks(activity: Activity, text: Spannable) {
        Linkify.addLinks(text, Linkify.WEB_URLS or Linkify.EMAIL_ADDRESSES)
    }
}

/** Is this a `mailto:` URL? */
val String.mailto: Boolean get() = startsWith("mailto:", ignoreCase = true)

/** Is this an `sms:` URL? */
val String.sms: Boolean get() = startsWith("sms:", ignoreCase = true)

/** Is this a `tel:` URL? */
val String.tel: Boolean get() = startsWith("tel:", ignoreCase = true)
