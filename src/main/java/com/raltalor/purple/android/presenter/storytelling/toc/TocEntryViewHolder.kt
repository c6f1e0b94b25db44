/*
 * Binds one table-of-contents navigation node into a recycled row, showing the page label,
 * sections, titles and thumbnail according to the TOC configuration flags and style. Thumbnails
 * load in coroutines on a main-thread scope backed by one supervisor job. The file path and
 * density variant are resolved on the IO dispatcher, and then Glide loads the result. cancelLoad
 * stops pending loads so a recycled row gets no stale image.
 */
package com.raltalor.purple.android.presenter.storytelling.toc

import com.raltalor.purple.android.R
import files.DensityFiles
import files.UriSchemes
import content.ContentProvider
import android.net.Uri
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.raltalor.purple.android.commons.bundle.ContentBundleUtils
import com.raltalor.purple.android.commons.bundle.NavigationNode
import com.raltalor.purple.android.commons.ktx.createScope
import com.raltalor.purple.android.catalog.db.catalog.CatalogPublicationTocStyle as TocStyle
import images.ImageOptions
import java.io.File
import java.util.concurrent.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.cancelChildren
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import configuration.TocConfiguration
import mu.KLogging

/**
 * ViewHolder to display a table of contents entry.
 */
class TocEntryViewHolder(
    view: View,
    private val contentProvider: ContentProvider,
    private val tocConfiguration: TocConfiguration
) : RecyclerView.ViewHolder(view) {

    private val thumbnailView: ImageView = itemView.findViewById<ImageView>(R.id.thumbnail)
    private val sectionsView: TextView = itemView.findViewById<TextView>(R.id.sections)
    private val titlesView: TextView = itemView.findViewById<TextView>(R.id.titles)
    private val pageLabelView: TextView = itemView.findViewById<TextView>(R.id.pageLabel)
    private val thumbnailContainer: View = itemView.findViewById<View>(R.id.thumbnailContainer)
    private val divider: View? = itemView.findViewById<View>(R.id.divider)
    /**
     * A supervisor job keeps one failed load from cancelling its siblings, so later binds can
     * still launch loads.
     */
    private val job = SupervisorJob()
    private val scope = createScope(job, Dispatchers.Main)

    fun bind(content: NavigationNode) {
        val showPageLabel = tocConfiguration.showPageLabel
        if (showPageLabel) {
            val pageLabel = content.pageLabel
            // With labels enabled the view stays visible even for a blank label, showing empty
            // text instead of collapsing.
            pageLabelView.text = if (pageLabel.isNullOrBlank()) "" else pageLabel
            pageLabelView.visibility = View.VISIBLE
        } else {
            pageLabelView.visibility = View.GONE
        }
        val showSectionsAndTitles = tocConfiguration.showSectionsAndTitles
        if (showSectionsAndTitles) {
            setTextOrHide(sectionsView, ContentBundleUtils.getDisplayText(content.sections))
            setTextOrHide(titlesView, ContentBundleUtils.getDisplayText(content.titles))
        } else {
            sectionsView.visibility = View.GONE
            titlesView.visibility = View.GONE
        }
        val showThumbnails = tocConfiguration.showThumbnails
        // Large mode needs both the LARGE style and thumbnails enabled; a LARGE style without
        // thumbnails takes the non-large paths below.
        val isLargeMode = tocConfiguration.style == TocStyle.LARGE && showThumbnails

        // In large mode the divider is only shown when the entry has any text
        if (isLargeMode) {
            // Mirrors the visibility rules above: a text counts only if its flag is on and its
            // value is non-blank. Outside large mode the divider's visibility is left untouched.
            val hasText = showPageLabel && !content.pageLabel.isNullOrBlank() ||
                showSectionsAndTitles && !ContentBundleUtils.getDisplayText(content.sections).isNullOrBlank() ||
                showSectionsAndTitles && !ContentBundleUtils.getDisplayText(content.titles).isNullOrBlank()
            divider?.visibility = if (hasText) View.VISIBLE else View.GONE
        }

        // Clear the previously bound image
        val iconUrl = content.iconUrl
        // Resetting before the check keeps a recycled row from showing the previous node's image
        // while the new one loads or when there is none.
        thumbnailView.setImageDrawable(null)
        if (showThumbnails && !iconUrl.isNullOrBlank()) {
            thumbnailContainer.visibility = View.VISIBLE
            loadThumb(iconUrl)
        } else {
            // Keep the empty thumbnail space only outside of large mode
            thumbnailContainer.visibility = if (isLargeMode || !showThumbnails) View.GONE else View.VISIBLE
        }
    }

    private fun loadThumb(url: String) {
        scope.launch {
            try {
                // The path lookup and the density lookup run off the main thread; the coroutine
                // then resumes on Main to touch the views.
                val densityVersionForFile = withContext(Dispatchers.IO) {
                    val filePath = contentProvider.getFilePath(UriSchemes.stripScheme(url))
                    DensityFiles.densityVersionForFile(thumbnailView.context, File(filePath))
                }
                // When no density variant is found, the thumbnail is left cleared rather than
                // showing an older image.
                val uri = densityVersionForFile?.let { Uri.fromFile(it) }
                if (uri != null) {
                    Glide.with(itemView)
                        .applyDefaultRequestOptions(ImageOptions.create())
                        .load(uri)
                        .into(thumbnailView)
                } else {
                    thumbnailView.setImageDrawable(null)
                }
            } catch (e: CancellationException) {
                // a cancelled load needs no handling
            } catch (e: Exception) {
                // Any other failure is logged and the image cleared, while the container stays
                // visible.
                logger.error { "Error loading thumbnail with url '$url': ${e.message}" }
                thumbnailView.setImageDrawable(null)
            }
        }
    }

    private fun setTextOrHide(textView: TextView, text: String?) {
        if (text.isNullOrBlank()) {
            textView.visibility = View.GONE
        } else {
            textView.text = text
            textView.visibility = View.VISIBLE
        }
    }

    protected fun finalize() {
        // Cancels the scope when the holder is garbage-collected, stopping any load still running
        // in it.
        scope.cancel()
    }

    /**
     * Cancels only the child load coroutines, leaving the job usable so that bind can launch new
     * loads afterwards.
     */
    fun cancelLoad() {
        job.cancelChildren()
        thumbnailView.setImageDrawable(null)
    }

    companion object : KLogging()
}
