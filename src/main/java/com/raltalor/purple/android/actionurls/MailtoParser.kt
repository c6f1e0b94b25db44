package com.raltalor.purple.android.actionurls

import android.net.Uri

/**
 * Provides access to the components of a `mailto:` URI.
 *
 * ```
 * mailto:user@host-requires.domain?headername=headervalue&hn2=hv2&hn3=hv3&body=email-body
 * ```
 */
class MailtoParser(private val mailtoUri: Uri) {

    private fun decode(value: String?): String? {
        return Uri.decode(value)
    }

    private fun parseQuery(query: String?, elementSeparator: String, valueSeparator: String = "="): Map<String, String> {
        return if (query.isNullOrEmpty()) {
            mapOf()
        } else {
            query.split(elementSeparator).associate {
                val (k, v) = it.split(valueSeparator, limit = 2).let { parts -> parts[0] to parts.getOrElse(1) { "" } }
                k to v
            }
        }
    }

    /**
     * The path is the RFC822-compliant "addr-spec" including name and host parts
     */
    val path: String get() = mailtoUri.schemeSpecificPart.substringBefore("?")

    /** A mapping of assorted header values */
    private val headers by lazy {
        parseQuery(mailtoUri.encodedQuery, "&")
    }

    /** A comma-separated list of recipients */
    val cc: String? get() = decode(headers["cc"])

    /** A comma-separated list of recipients */
    val bcc: String? get() = decode(headers["bcc"])

    /** The subject of the email message */
    val subject: String? get() = decode(headers["subject"])

    /** The body text of the email message */
    val body: String? get() = decode(headers["body"])
}
