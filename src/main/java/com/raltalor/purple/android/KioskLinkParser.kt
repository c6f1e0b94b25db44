package com.raltalor.purple.android

import android.net.Uri
import com.raltalor.purple.android.kiosk.OpenContentParams
import com.raltalor.purple.android.kiosk.OpenContentParams.InitialPageInfo.InitialElementInfo
import java.util.regex.Matcher
import java.util.regex.Pattern

object KioskLinkParser {

    private val issePattern: Pattern = Pattern.compile("purple://kiosk/issue/(.*)/open.*")
    private val issuePagePattern: Pattern = Pattern.compile("purple://kiosk/issue/(.*)/page/(.*)/open.*")

    private val aliasPattern: Pattern = Pattern.compile("^alias/(.+)\$")
    private val indexPattern: Pattern = Pattern.compile("^index/(\\d+)\$")

    /**
     * Parse the alignment from the passed alignment string, or return TOP_LEFT as default.
     */
    private fun parseAlignment(alignmentString: String): InitialElementInfo.ContentElementAlignment =
        InitialElementInfo.ContentElementAlignment.entries.find { it.name.equals(alignmentString, ignoreCase = true) }
            ?: InitialElementInfo.ContentElementAlignment.TOP_LEFT

    /**
     * Build an InitialElementInfo from the passed Uri fragment and/or alignment, or null if the URI has no fragment.
     */
    private fun parseElementInfo(deepLink: Uri): InitialElementInfo? {
        val elementName = deepLink.fragment.takeUnless { it.isNullOrBlank() }
        val alignment = deepLink.getQueryParameter("align")?.let { parseAlignment(it) } ?: InitialElementInfo.ContentElementAlignment.TOP_LEFT
        return elementName?.let {
            InitialElementInfo(elementName, alignment)
        }
    }

    /**
     * Generate an InitialPageInfo containing only the initial element for the passed deep link.
     */
    private fun buildElementPageInfo(deepLink: Uri): OpenContentParams.InitialPageInfo? {
        val initialElement = parseElementInfo(deepLink)
        return initialElement?.let { OpenContentParams.InitialPageInfo(null, null, 0, it) }
    }

    /**
     * Generate an InitialPageInfo using the passed matcher, and applying an extra element info for alignment
     * and element marker.
     */
    private fun buildPageInfoFromMatcher(deepLink: Uri, matcher: Matcher): OpenContentParams.InitialPageInfo {
        val pageDescriptorString = matcher.group(2) ?: ""

        val aliasMatch = aliasPattern.matcher(pageDescriptorString)
        val indexMatch = indexPattern.matcher(pageDescriptorString)

        val initialElementInfo = parseElementInfo(deepLink)

        return when {
            aliasMatch.matches() -> OpenContentParams.InitialPageInfo(alias = aliasMatch.group(1), elementInfo = initialElementInfo)
            indexMatch.matches() -> OpenContentParams.InitialPageInfo(pageIndex = indexMatch.group(1).orEmpty().toInt(), elementInfo = initialElementInfo)
            else -> OpenContentParams.InitialPageInfo(id = pageDescriptorString, elementInfo = initialElementInfo)
        }
    }

    /**
     * Parse the initial page info from a kiosk deep link, or null if the link is not a kiosk issue link.
     */
    @JvmStatic
    fun parse(deepLink: Uri): OpenContentParams.InitialPageInfo? {
        val deepLinkString = deepLink.toString()
        val issuePageMatcher = issuePagePattern.matcher(deepLinkString)
        val issueMatcher = issePattern.matcher(deepLinkString)
        return when {
            issuePageMatcher.matches() -> buildPageInfoFromMatcher(deepLink, issuePageMatcher)
            issueMatcher.matches() -> buildElementPageInfo(deepLink)
            else -> null
        }
    }
}
