package com.raltalor.purple.android.actionurls

import androidx.annotation.Keep
import kotlinx.coroutines.flow.Flow
import java.util.regex.Pattern

/**
 * Interface for manager classes responsible for dispatching [ActionUrl] to the [ActionUrlHandler]
 */
@Keep
interface ActionUrlManager {
    /**
     * Gives access to a set of supported [ActionUrl] patterns.
     */
    fun getSupportedActionUrlsFlow(): Flow<List<Pattern>>

    /**
     * Dispatches the given [ActionUrl] to registered [ActionUrlHandler]
     * and returns `true` if an [ActionUrlHandler] accepted it,
     * `false` otherwise.
     */
    suspend fun handleActionUrl(actionUrl: ActionUrl): Boolean

    /**
     * Adds the specified listener to get notified of handled action urls
     */
    fun addActionUrlHandler(actionUrlHandler: ActionUrlHandler)

    /**
     * Removes the specified listener so it will no longer get notified on handled action urls
     */
    fun removeActionUrlHandler(actionUrlHandler: ActionUrlHandler)

    /**
     * Dispatches the given [ActionUrl] to registered [ActionUrlHandler] without suspending.
     */
    fun handleActionUrlAsync(actionUrl: ActionUrl): Boolean

    /**
     * Returns the deep link scheme used by this app.
     */
    fun getDeepLinkScheme(): String

    fun getBadgeCountForTargetUrl(targetUrl: String): Flow<Int>
}
