package contentstate

/**
 * Listener for changes of the [ContentState] of issue contents.
 */
interface IssueStateListener {
    fun onContentStateChanged(contentId: String, oldState: ContentState, newState: ContentState)
}
