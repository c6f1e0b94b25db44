/*
 * Routes action URLs to the registered handlers. Each URL is first rewritten by the
 * ActionUrlMapper and then offered to the handlers whose patterns match the whole rewritten
 * string, in registration order, until one returns true. The handlers are kept in a copy-on-write
 * list for lookups and mirrored into a StateFlow after every change, so the supported patterns can
 * be observed. handleActionUrlAsync only checks on the calling thread that some handler matches,
 * and leaves the handling itself to a coroutine on the main dispatcher.
 */
package com.raltalor.purple.android.actionurls

import android.app.Application
import com.raltalor.purple.android.R
import java.util.concurrent.CopyOnWriteArrayList
import java.util.regex.Pattern
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.launch
import mu.KLogging

/**
 * The app's [ActionUrlManager]: keeps the registered [ActionUrlHandler]s, rewrites each action URL with
 * the [ActionUrlMapper] and hands it to the handlers whose supported patterns match it, in the order
 * they were added, until one accepts it.
 */
class DefaultActionUrlManager(
    private val application: Application,
    private val actionUrlMapper: ActionUrlMapper,
    private val coroutineScope: CoroutineScope
) : ActionUrlManager {

    /**
     * Copy-on-write, so handlersFor and the loops below iterate over a snapshot while handlers are
     * added or removed on other threads.
     */
    private val handlers = CopyOnWriteArrayList<ActionUrlHandler>()

    /**
     * Holds a fresh copy of handlers after each change; getSupportedActionUrlsFlow switches to a
     * new combination on every emission.
     */
    private val handlersFlow = MutableStateFlow<List<ActionUrlHandler>>(emptyList())

    @OptIn(ExperimentalCoroutinesApi::class)
    override fun getSupportedActionUrlsFlow(): Flow<List<Pattern>> =
        handlersFlow.flatMapLatest { handlers ->
            if (handlers.isEmpty()) {
                // combine over no flows would never emit, so an empty handler set yields one empty
                // list instead.
                flowOf(emptyList())
            } else {
                // Concatenates the handlers' patterns in handler order and re-emits when any
                // handler's patterns change; for example, A with [p1] and B with [p2, p3] give
                // [p1, p2, p3].
                combine(handlers.map { it.supportedActionUrls }) { patterns -> patterns.flatMap { it } }
            }
        }

    override suspend fun handleActionUrl(actionUrl: ActionUrl): Boolean {
        val mappedActionUrl = actionUrlMapper.map(actionUrl)
        val url = mappedActionUrl.actionUri.toString()
        for (handler in handlersFor(url)) {
            if (handler.handleActionUrl(mappedActionUrl)) {
                logger.debug { "$url handled by ${handler.javaClass.simpleName}" }
                return true
            }
        }
        logger.info { "No handler accepted $url" }
        return false
    }

    override fun addActionUrlHandler(actionUrlHandler: ActionUrlHandler) {
        // addIfAbsent ignores a handler that is already registered, so no handler is asked twice
        // for the same URL.
        if (handlers.addIfAbsent(actionUrlHandler)) {
            handlersFlow.value = handlers.toList()
        }
    }

    override fun removeActionUrlHandler(actionUrlHandler: ActionUrlHandler) {
        if (handlers.remove(actionUrlHandler)) {
            handlersFlow.value = handlers.toList()
        }
    }

    /**
     * Launches the handling of [actionUrl] on the main thread, where the handlers touch views, and returns whether a
     * registered handler supports it.
     */
    override fun handleActionUrlAsync(actionUrl: ActionUrl): Boolean {
        val url = actionUrlMapper.map(actionUrl).actionUri.toString()
        // True is returned as soon as a handler's pattern matches, even if that handler later
        // declines the URL in handleActionUrl.
        if (handlersFor(url).isEmpty()) {
            logger.info { "No handler supports $url" }
            return false
        }
        coroutineScope.launch(Dispatchers.Main) {
            handleActionUrl(actionUrl)
        }
        return true
    }

    override fun getDeepLinkScheme(): String = application.getString(R.string.deeplink_scheme)

    override fun getBadgeCountForTargetUrl(targetUrl: String): Flow<Int> {
        // Handlers returning null add no count, and only the handlers registered at the time of
        // this call are combined.
        val counts = handlers.mapNotNull { it.getBadgeCountForTargetUrl(targetUrl) }
        if (counts.isEmpty()) {
            // With no counts combine would never emit, so a constant 0 is returned.
            return flowOf(0)
        }
        return combine(counts) { it.sum() }
    }

    private fun handlersFor(url: String): List<ActionUrlHandler> =
        handlers.filter { handler -> handler.supportedActionUrls.value.any { it.matcher(url).matches() } }

    companion object : KLogging()
}
