package contentstate

/**
 * Listener for failed downloads of issue contents.
 */
fun interface DownloadErrorListener {
    fun onDownloadError(contentId: String, throwable: Throwable)
}

/**
 * Listener for the progress of downloads of issue contents.
 */
fun interface DownloadProgressListener {
    fun onDownloadProgress(contentId: String, progress: Int, downloadedBytes: Long, totalBytes: Long)
}
