/*
 * Stateless singleton supplying the constant log text for the view-created callback.
 */
package com.raltalor.purple.android.presenter.storytelling

internal object IssuePagerFragmentOnCustomViewCreatedClosure : () -> String {
    override fun invoke(): String {
        return "onViewCreated"
    }
}
