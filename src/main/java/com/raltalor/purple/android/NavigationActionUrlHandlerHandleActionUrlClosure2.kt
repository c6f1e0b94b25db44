/*
 * Runs as a suspend closure that sorts one navigation action URL into a handler call. The URI is
 * turned into a string and tested against the ActionUrlPatterns in a fixed order. The first full
 * match picks the NavigationActionUrlHandler method, and that method's result is returned. A URL
 * that matches no pattern yields false.
 */
package com.raltalor.purple.android

import com.raltalor.purple.android.actionurls.ActionUrl
import kotlinx.coroutines.CoroutineScope
import patterns.ActionUrlPatterns

internal class NavigationActionUrlHandlerHandleActionUrlClosure2(
    private val actionUrl: ActionUrl,
    private val handler: NavigationActionUrlHandler
) : suspend (CoroutineScope) -> Boolean {

    override suspend fun invoke(scope: CoroutineScope): Boolean =
        with(actionUrl) {
            val url = actionUri.toString()

            // These two matchers are kept in variables so that, once matches() succeeds, the same
            // matcher and its capture groups can go to the handler.
            val openRegex = ActionUrlPatterns.OPEN.matcher(url)
            val openIdRegex = ActionUrlPatterns.OPEN_BY_ID.matcher(url)

            // Order matters: a URL that fits several patterns goes only to the first branch
            // listed.
            when {
                ActionUrlPatterns.BACK.matcher(url).matches() -> handler.handleBack()
                ActionUrlPatterns.OPEN_URL.matcher(url).matches() -> handler.handleOpenUrl(this, actionUri)
                ActionUrlPatterns.HOME.matcher(url).matches() -> handler.handleHome()
                openRegex.matches() -> handler.handleOpen(actionUri, openRegex)
                openIdRegex.matches() -> handler.handleOpenById(actionUri, openIdRegex)
                ActionUrlPatterns.STORE.matcher(url).matches() -> handler.handleStore()
                ActionUrlPatterns.MENU.matcher(url).matches() -> handler.handleMenu()
                else -> false
            }
        }
}
