package jsapi

import com.raltalor.purple.android.commons.bundle.Content
import com.raltalor.purple.android.commons.bundle.NavigationNode

/**
 * Answer of the issue interface's `getBaseUrl`.
 */
data class BaseUrlResult(
    val url: String
)

/**
 * Answer of the issue interface's `getPages`: the pages of the issue.
 */
data class PagesResult(
    val pages: List<WebViewContent>
)

/**
 * Answer of the issue interface's `getToc`: the table of contents of the issue.
 */
data class TocResult(
    val toc: List<WebViewNavigationNode>
)

/**
 * Parameters of the issue interface's `openFile`.
 */
data class EventConfig(
    val url: String?,
    val target: String?,
    val mode: String?,
    val showToolbar: Boolean?,
    val animated: Boolean?,
    val preview: Boolean?,
    val reuseWindow: Boolean?
)

/**
 * A page of the issue as handed to the web page.
 */
data class WebViewContent(
    val id: String?,
    val alias: String?,
    val pageIndex: Int,
    val pageNumber: Int,
    val pageLabel: String?,
    val titles: Map<String, String>?,
    val descriptions: Map<String, String>?,
    val sections: Map<String, String>?,
    val thumbnailUrl: String?,
    val posterUrl: String?,
    val targetUrl: String?,
    val isPreviewContent: Boolean,
    val excludeFromPaging: Boolean
)

/**
 * An entry of the table of contents as handed to the web page, with its child entries.
 */
data class WebViewNavigationNode(
    val pageId: String?,
    val pageAlias: String?,
    val pageLabel: String?,
    val index: Int,
    val shortTitle: String?,
    val titles: Map<String, String>?,
    val descriptions: Map<String, String>?,
    val sections: Map<String, String>?,
    val targetUrl: String?,
    val iconUrl: String?,
    val activeIconUrl: String?,
    val access: String?,
    val enabled: Boolean,
    val childNodes: List<WebViewNavigationNode>
)

fun Content.toWebViewContent(): WebViewContent = WebViewContent(
    id = id,
    alias = alias,
    pageIndex = pageIndex,
    pageNumber = pageNumber,
    pageLabel = pageLabel,
    titles = titles,
    descriptions = descriptions,
    sections = sections,
    thumbnailUrl = thumbnailUrl,
    posterUrl = posterUrl,
    targetUrl = targetUrl,
    isPreviewContent = isPreviewContent,
    excludeFromPaging = isExcludeFromPaging
)

fun NavigationNode.toWebViewNavigationNode(): WebViewNavigationNode = WebViewNavigationNode(
    pageId = pageId,
    pageAlias = pageAlias,
    pageLabel = pageLabel,
    index = index,
    shortTitle = shortTitle,
    titles = titles,
    descriptions = descriptions,
    sections = sections,
    targetUrl = targetUrl,
    iconUrl = iconUrl,
    activeIconUrl = activeIconUrl,
    access = access,
    enabled = isEnabled,
    childNodes = childNodes.orEmpty().map { it.toWebViewNavigationNode() }
)
