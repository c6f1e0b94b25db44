package com.raltalor.purple.android.entitlement

import com.raltalor.purple.android.actionurls.ActionUrl
import com.raltalor.purple.android.actionurls.ActionUrlManager
import mu.KLogging
import patterns.ActionUrlPatterns

/**
 * Delegates all [ActionUrlManager] interface methods to a given [ActionUrlManager] instance and
 * filters action urls with an app scheme that match none of the pass-through patterns.
 **/
class FilteringActionUrlManager(private val actionUrlManager: ActionUrlManager) :
    ActionUrlManager by actionUrlManager {

    /**
     * Handle action url, or drop it if it is filtered.
     *
     * @param actionUrl Action url which should be handled.
     * @return Action url was handled (or filtered) or not.
     */
    override suspend fun handleActionUrl(actionUrl: ActionUrl): Boolean {
        val actionUrlString = actionUrl.actionUri.toString()
        val firstMatcher = ActionUrlPatterns.FIRST_PASS_THROUGH_PATTERN.matcher(actionUrlString)
        val secondMatcher = ActionUrlPatterns.SECOND_PASS_THROUGH_PATTERN.matcher(actionUrlString)
        val thirdMatcher = ActionUrlPatterns.THIRD_PASS_THROUGH_PATTERN.matcher(actionUrlString)
        val schemes =
            listOf("purple", "pkapp", "pkitem")
        if (schemes.contains(actionUrl.actionUri.scheme ?: "") && !firstMatcher.matches() && !secondMatcher.matches() && !thirdMatcher.matches()) {
            logger.debug { "Filtered action url $actionUrlString" }
            return true
        }
        return actionUrlManager.handleActionUrl(actionUrl)
    }

    companion object : KLogging()
}
