/*
 * A PopupWindow whose content is a RecyclerView listing the navigation nodes of a content bundle,
 * all built in the constructor. Each row is a TocEntryViewHolder bound to one node and configured
 * from the TOC configuration, and the row for the current content's page is marked selected.
 * Tapping a row dismisses the popup. If the fragment handles action URLs and the node has a page
 * id, it then launches an action URL in the fragment's lifecycle scope that opens that page.
 * reposition moves and resizes the popup.
 */
package toc

import android.content.Context
import android.net.Uri
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.PopupWindow
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.raltalor.purple.android.R
import com.raltalor.purple.android.actionurls.ActionUrl
import com.raltalor.purple.android.actionurls.ActionUrlHandler
import com.raltalor.purple.android.commons.bundle.Content
import com.raltalor.purple.android.commons.bundle.ContentBundle
import com.raltalor.purple.android.commons.bundle.ContentBundleUtils
import com.raltalor.purple.android.commons.bundle.NavigationNode
import com.raltalor.purple.android.presenter.storytelling.toc.TocEntryViewHolder
import kotlinx.coroutines.launch
import provider.PurpleContentProvider
import configuration.TocConfiguration as EntryConfiguration

/**
 * The table of contents of an issue as a popup over the reader: one entry per navigation node; a tap opens its page
 * through the reader's action URL handler ([fragment]).
 */
class TocPopupWindow(
    context: Context?,
    private val fragment: Fragment,
    contentBundle: ContentBundle,
    contentProvider: PurpleContentProvider,
    tocConfiguration: TocConfiguration?,
    currentContent: Content?,
    dimensions: Dimensions,
) : PopupWindow(context) {

    data class Dimensions(val width: Int, val height: Int)

    data class Position(val x: Int, val y: Int)

    /**
     * A bundle without navigation yields an empty list, so the popup then shows no rows instead of
     * failing.
     */
    private val nodes: List<NavigationNode> =
        ContentBundleUtils.getNavigation(contentBundle)?.navigationNodes.orEmpty()

    init {
        /**
         * checkNotNull throws IllegalStateException when context is null. The nullable value has
         * already been passed to the PopupWindow constructor by then.
         */
        val recyclerView = RecyclerView(checkNotNull(context))
        recyclerView.layoutManager = LinearLayoutManager(context)
        /**
         * tocConfiguration must be non-null too; after checkNotNull smart-casts it,
         * isPageLabelsEnabled is read without another check. Sections, titles and thumbnails are
         * shown in every row.
         */
        val entryConfiguration = EntryConfiguration(
            style = checkNotNull(tocConfiguration).tocStyle,
            showPageLabel = tocConfiguration.isPageLabelsEnabled,
            showSectionsAndTitles = true,
            showThumbnails = true,
        )
        recyclerView.adapter = object : RecyclerView.Adapter<TocEntryViewHolder>() {
            override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TocEntryViewHolder {
                val view = LayoutInflater.from(parent.context).inflate(R.layout.reader_toc_entry, parent, false)
                return TocEntryViewHolder(view, contentProvider, entryConfiguration)
            }

            override fun onBindViewHolder(holder: TocEntryViewHolder, position: Int) {
                val node = nodes[position]
                holder.bind(node)
                // The click listener is set on every bind, so a recycled view opens its new node
                // rather than the one it showed before.
                holder.itemView.setOnClickListener { openPage(node) }
                // Selection is recomputed on every bind, so a recycled row never keeps another
                // row's highlight. With no current content, no row is selected.
                holder.itemView.isSelected = currentContent != null && node.pageId == currentContent.id
            }

            override fun onViewRecycled(holder: TocEntryViewHolder) {
                holder.cancelLoad()
            }

            override fun getItemCount(): Int = nodes.size
        }
        contentView = recyclerView
        width = dimensions.width
        height = dimensions.height
        /**
         * Focusable together with outside-touchable lets a touch outside the popup dismiss it.
         */
        isFocusable = true
        isOutsideTouchable = true
    }

    /** Moves the popup to [position] with the size [dimensions]. */
    fun reposition(position: Position, dimensions: Dimensions) {
        update(position.x, position.y, dimensions.width, dimensions.height)
    }

    private fun openPage(node: NavigationNode) {
        // The popup is dismissed first, so it closes even when the page cannot be opened.
        dismiss()
        val handler = fragment as? ActionUrlHandler ?: return
        val pageId = node.pageId ?: return
        // handleActionUrl runs in a coroutine of the fragment's lifecycle scope, which is
        // cancelled when the fragment's lifecycle is destroyed.
        fragment.lifecycleScope.launch {
            // The page id is encoded so it stays one path segment; for example, a/b becomes a%2Fb.
            handler.handleActionUrl(ActionUrl(Uri.parse("purple://content/page/${Uri.encode(pageId)}/open")))
        }
    }
}
