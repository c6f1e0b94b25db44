/*
 * Lazily builds the warning text for an action url that the action url manager did not handle. A
 * null url prints as "null".
 */
package com.raltalor.purple.android.presenter.storytelling

internal class ActionNotHandledMessage(
    private val actionUrl: String?,
) : () -> String {
    override fun invoke(): String {
        return "Action url was not handled: $actionUrl"
    }
}
