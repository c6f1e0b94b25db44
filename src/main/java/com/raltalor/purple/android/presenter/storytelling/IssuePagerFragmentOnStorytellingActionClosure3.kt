/*
 * Dispatches an action url string inside a coroutine scope. The string is parsed into an Android
 * Uri, wrapped as an ActionUrl and passed to the manager. The boolean result then decides between
 * logging a warning and tracking the url as opened.
 */
package com.raltalor.purple.android.presenter.storytelling

import android.net.Uri

import com.raltalor.purple.android.actionurls.ActionUrl
import com.raltalor.purple.android.actionurls.ActionUrlManager

import kotlinx.coroutines.CoroutineScope

/**
 * Hands the action url to the manager; logs unhandled urls and tracks handled ones.
 */
internal class IssuePagerFragmentOnStorytellingActionClosure3(
    private val actionUrlManager: ActionUrlManager,
    private val actionUrl: String,
    private val fragment: IssuePagerFragment,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // Uri.parse does not validate its input, so a malformed string still produces a Uri and is
        // passed on to the manager.
        val uri = Uri.parse(actionUrl)
        val url = ActionUrl(uri)
        val handled = actionUrlManager.handleActionUrl(url)
        // Only a true result leads to tracking, so an unhandled url is logged but never counted as
        // opened.
        if (!handled) {
            IssuePagerFragment.logger.warn(ActionNotHandledMessage(actionUrl))
        } else {
            fragment.trackActionUrlOpened(actionUrl)
        }
    }
}
