/*
 * Keeps one `MediaPlayer` and one `MediaStatus` for the page, shared by every call. `load`
 * resolves the URL to a playable source on the IO dispatcher, then `prepare` replaces any earlier
 * player and suspends until the new one is ready or fails. `play`, `pause` and `seekTo` need a
 * player in READY or PLAYING. Every answer is the status returned by `updateStatus`, which adds
 * the player's position and duration. `dispose` releases the player through `appScope`.
 */
package com.raltalor.purple.android.ui.web.media

import android.media.MediaPlayer
import android.net.Uri
import android.webkit.JavascriptInterface
import android.webkit.WebView
import com.raltalor.purple.android.dispatchers.DispatcherProvider
import com.raltalor.purple.android.kiosk.IssueContentManager
import com.raltalor.purple.android.resources.AppResourcesManager
import com.raltalor.purple.android.ui.web.BaseJavaScriptInterface
import com.raltalor.purple.android.ui.web.JavascriptApiException
import com.raltalor.purple.android.ui.web.UriSchemes
import com.raltalor.purple.android.ui.web.parseAs
import dagger.assisted.Assisted
import dagger.assisted.AssistedInject
import kotlin.coroutines.resume
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext
import mu.KLogging

/**
 * JavaScript interface `_media`: plays an audio file for the page, until the page stops it, loads another one or
 * goes. The file is named by its URL: a downloaded app resource (`resource://dynamic/<path>`), a file of a downloaded
 * issue (`stcontent://<contentId>/<path>`) or a web address.
 */
class MediaJavaScriptInterface @AssistedInject constructor(
    @Assisted webView: WebView,
    dispatcherProvider: DispatcherProvider,
    private val appResourcesManager: AppResourcesManager,
    private val issueContentManager: IssueContentManager,
    private val appScope: CoroutineScope,
) : BaseJavaScriptInterface(webView, dispatcherProvider) {

    /**
     * Loads the audio of [params] ([LoadParams]) and answers its [MediaStatus] once it is ready to play.
     */
    @JavascriptInterface
    fun load(callbackId: String, params: String?) {
        scope.launchForResult(callbackId) {
            val loadParams = parseAs<LoadParams>(params).requireValue()
            val url = loadParams.url.requireNotBlank { "No valid url provided" }
            // File and package lookups run on IO, not on the scope's dispatcher.
            val source = withContext(dispatcherProvider.io) { resolve(Uri.parse(url)) }
            prepare(loadParams.displayName, url, source)
        }
    }

    @JavascriptInterface
    fun play(callbackId: String) {
        scope.launchForResult(callbackId) {
            loadedPlayer().start()
            updateStatus(status.copy(state = PLAYING))
        }
    }

    @JavascriptInterface
    fun pause(callbackId: String) {
        scope.launchForResult(callbackId) {
            loadedPlayer().pause()
            updateStatus(status.copy(state = READY))
        }
    }

    /**
     * Jumps to the position ([SeekParams.time], milliseconds) of the loaded audio.
     */
    @JavascriptInterface
    fun seekTo(callbackId: String, params: String?) {
        scope.launchForResult(callbackId) {
            // The time is in milliseconds, and a missing time stops the call.
            val time = parseAs<SeekParams>(params)?.time.requireValue { "No valid time provided" }
            loadedPlayer().seekTo(time.toInt())
            // Re-reading the status reports the position after the jump.
            updateStatus(status)
        }
    }

    /**
     * Stops the audio and forgets it.
     */
    @JavascriptInterface
    fun stop(callbackId: String) {
        scope.launchForResult(callbackId) {
            release()
            // `release` has reset the status, so the page gets the empty default status.
            status
        }
    }

    @JavascriptInterface
    fun getStatus(callbackId: String) {
        scope.launchForResult(callbackId) {
            updateStatus(status)
        }
    }

    /** The file or address the player reads for [uri]. */
    private suspend fun resolve(uri: Uri): String = when {
        UriSchemes.isResourceUri(uri) && uri.host == RESOURCES_HOST ->
            appResourcesManager.getFile(uri.path.orEmpty())?.path
                ?: throw JavascriptApiException("NOT_FOUND", "No app resource ${uri.path}")

        uri.scheme == CONTENT_SCHEME -> {
            val contentId = uri.host.requireNotBlank { "No valid url provided" }
            val path = uri.path.orEmpty().removePrefix("/")
            if (issueContentManager.getContentPackage(contentId) == null) {
                throw JavascriptApiException("NOT_FOUND", "Content $contentId is not downloaded")
            }
            val provider = issueContentManager.getContentProvider(contentId)
            if (!provider.exists(path)) {
                throw JavascriptApiException("NOT_FOUND", "No file $path in content $contentId")
            }
            provider.getSourcePath(path)
        }

        // Web and file URLs go to the player as given, and any other scheme is rejected.
        UriSchemes.isHttpUri(uri) || UriSchemes.isFileUri(uri) -> uri.toString()
        else -> throw IllegalArgumentException("No valid url provided")
    }

    private suspend fun prepare(displayName: String?, url: String, source: String): MediaStatus {
        // The new player is stored before it is prepared, so the status reads LOADING during the
        // wait.
        release()
        val mediaPlayer = MediaPlayer()
        player = mediaPlayer
        updateStatus(MediaStatus(LOADING, displayName, url))
        // Preparation resolves to null when ready, or to an error text. The `isActive` checks keep
        // the continuation from resuming twice.
        val error = suspendCancellableCoroutine { continuation ->
            mediaPlayer.setOnPreparedListener { if (continuation.isActive) continuation.resume(null) }
            mediaPlayer.setOnErrorListener { _, what, extra ->
                if (continuation.isActive) continuation.resume("Player error $what ($extra)")
                // Returning true marks the error as handled, so `MediaPlayer` doesn't also call
                // the completion listener.
                true
            }
            // When playback ends the state goes back to READY, so `play` can start again.
            mediaPlayer.setOnCompletionListener { updateStatus(status.copy(state = READY)) }
            mediaPlayer.setDataSource(source)
            mediaPlayer.prepareAsync()
        }
        if (error != null) {
            // `release` resets the status, so the ERROR status with the message is set after it.
            release()
            updateStatus(MediaStatus(ERROR, displayName, url, error = error))
            throw JavascriptApiException("UNKNOWN", error)
        }
        return updateStatus(status.copy(state = READY))
    }

    /**
     * Any state other than READY or PLAYING, such as LOADING or ERROR, gives NOT_LOADED.
     */
    private fun loadedPlayer(): MediaPlayer =
        player?.takeIf { status.state == READY || status.state == PLAYING }
            ?: throw JavascriptApiException("NOT_LOADED", "No audio loaded")

    private fun release() {
        player?.release()
        player = null
        status = MediaStatus()
    }

    /** Makes [newStatus] (with the player's position and duration) the current status. */
    private fun updateStatus(newStatus: MediaStatus): MediaStatus {
        val mediaPlayer = player
        // Position and duration are read only in READY or PLAYING, when the player has been
        // prepared.
        status = if (mediaPlayer != null && (newStatus.state == READY || newStatus.state == PLAYING)) {
            newStatus.copy(position = mediaPlayer.currentPosition.toLong(), duration = mediaPlayer.duration.toLong())
        } else {
            newStatus
        }
        return status
    }

    override fun dispose() {
        super.dispose()
        // The interface's own scope is cancelled: the player is released in the app's
        appScope.launch(dispatcherProvider.main) { release() }
    }

    /**
     * The player is null while nothing is loaded.
     */
    private var player: MediaPlayer? = null

    private var status = MediaStatus()

    companion object : KLogging() {
        private const val RESOURCES_HOST = "dynamic"
        private const val CONTENT_SCHEME = "stcontent"

        // These state names are what the page sees in the status.
        const val NONE = "NONE"
        const val LOADING = "LOADING"
        const val READY = "READY"
        const val PLAYING = "PLAYING"
        const val ERROR = "ERROR"
    }
}
