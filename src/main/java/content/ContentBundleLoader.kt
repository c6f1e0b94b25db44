package content

import com.raltalor.purple.android.commons.bundle.ContentBundle

/**
 * Loads the [ContentBundle] (the content.xml) of a downloaded content package.
 */
interface ContentBundleLoader {
    suspend fun load(contentId: String): ContentBundle
}
