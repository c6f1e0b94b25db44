package issuesource

import content.ContentProvider
import contentsource.ContentSourceProvider

/**
 * The content files of the issue in the reader, read through the content provider.
 */
class ContentSourceImpl(private val contentProvider: ContentProvider) : ContentSourceProvider, ContentProvider by contentProvider
