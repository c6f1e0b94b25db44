package com.raltalor.purple.android.ui.web.media

/**
 * Parameters of `_media.load`: the audio's [url] and the name shown for it.
 */
data class LoadParams(
    val url: String? = null,
    val displayName: String? = null,
)

/**
 * Parameters of `_media.seekTo`: the position in milliseconds.
 */
data class SeekParams(
    val time: Long? = null,
)

/**
 * The state of the audio handed to the page: NONE, LOADING, READY, PLAYING or ERROR; position and duration in
 * milliseconds.
 */
data class MediaStatus(
    val state: String = MediaJavaScriptInterface.NONE,
    val displayName: String? = null,
    val url: String? = null,
    val position: Long = 0,
    val duration: Long = 0,
    val error: String? = null,
)
