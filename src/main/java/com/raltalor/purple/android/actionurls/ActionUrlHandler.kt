package com.raltalor.purple.android.actionurls

import androidx.annotation.Keep
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.StateFlow
import java.util.regex.Pattern

/**
 * Interface for classes consuming [ActionUrl]
 */
@Keep
interface ActionUrlHandler {
    /**
     * A StateFlow providing the list of supported action url patterns.
     */
    val supportedActionUrls: StateFlow<List<Pattern>>

    /**
     * Handles a given [ActionUrl].
     */
    suspend fun handleActionUrl(actionUrl: ActionUrl): Boolean

    /**
     * Gets the badge count for a given target url, or `null` if none is provided.
     */
    fun getBadgeCountForTargetUrl(targetUrl: String): Flow<Int>? = null
}
