package contentsource

import content.ContentProvider

/**
 * The content files the storytelling engine of the reader reads its pages from.
 */
interface ContentSourceProvider : ContentProvider
