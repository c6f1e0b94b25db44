/*
 * Serves as an error handler for the bookmark menu state flow. Its signature matches the action
 * taken by kotlinx.coroutines Flow.catch, and it passes the throwable to the fragment's shared
 * logger with a lazily built message.
 */
package com.raltalor.purple.android.presenter.storytelling

import com.raltalor.purple.android.presenter.storytelling.IssuePagerFragmentViewModel.BookmarkMenuState

import kotlinx.coroutines.flow.FlowCollector

/**
 * Logs errors raised by the bookmark menu state flow.
 */
internal class IssuePagerFragmentOnPrepareOptionsMenuClosure1x1 :
    suspend (FlowCollector<BookmarkMenuState>, Throwable) -> Unit {
    /**
     * The collector is not used, so no fallback menu state is emitted after an error.
     */
    override suspend fun invoke(collector: FlowCollector<BookmarkMenuState>, throwable: Throwable) {
        IssuePagerFragment.logger.error(throwable, BookmarkMenuUpdateErrorMessage(throwable))
    }
}
