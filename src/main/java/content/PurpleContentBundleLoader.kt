/*
 * Loads a content package's bundle on the io dispatcher: the content provider that the issue
 * content manager gives for the id opens content.xml, the Simple XML serializer reads it in
 * non-strict mode, and then the navigation nodes of the result are linked.
 */
package content

import com.raltalor.purple.android.commons.bundle.ContentBundle
import com.raltalor.purple.android.commons.bundle.ContentBundleUtils
import com.raltalor.purple.android.dispatchers.DispatcherProvider
import com.raltalor.purple.android.kiosk.IssueContentManager
import javax.inject.Inject
import kotlinx.coroutines.withContext
import org.simpleframework.xml.Serializer

/**
 * Reads the content.xml of a content package from the [IssueContentManager]'s storage.
 */
class PurpleContentBundleLoader @Inject constructor(
    private val issueContentManager: IssueContentManager,
    private val serializer: Serializer,
    private val dispatcherProvider: DispatcherProvider,
) : ContentBundleLoader {

    override suspend fun load(contentId: String): ContentBundle = withContext(dispatcherProvider.io) {
        // use closes the stream even when read throws, and the linking runs only after the stream
        // is closed.
        issueContentManager.getContentProvider(contentId).open(CONTENT_XML).use {
            serializer.read(ContentBundle::class.java, it, false)
        }.also { ContentBundleUtils.linkNavigationNodes(it) }
    }

    companion object {
        const val CONTENT_XML = "content.xml"
    }
}
