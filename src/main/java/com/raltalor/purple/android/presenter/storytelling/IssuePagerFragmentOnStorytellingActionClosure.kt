/*
 * Lazily formats a log line for a storytelling action; the action's content comes from its
 * toString.
 */
package com.raltalor.purple.android.presenter.storytelling

import com.raltalor.purple.storytellingengine.android.widget.action.BaseAction

internal class IssuePagerFragmentOnStorytellingActionClosure(
    private val action: BaseAction,
) : () -> String {
    override fun invoke(): String {
        return "onStorytellingAction[action=$action]"
    }
}
