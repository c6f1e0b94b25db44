package com.raltalor.purple.android.ui

import androidx.core.text.HtmlCompat

/**
 * Formats texts that may hold simple HTML markup (notices, messages) for a TextView.
 */
object TextFormatter {
    fun format(text: String?): CharSequence =
        HtmlCompat.fromHtml(text.orEmpty(), HtmlCompat.FROM_HTML_MODE_LEGACY).trimEnd()
}
