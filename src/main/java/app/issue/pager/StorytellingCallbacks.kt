/*
 * Declares storytelling event callbacks: load finished, a possibly null action, dismiss, reload,
 * and a purchased flag.
 */
package app.issue.pager

import com.raltalor.purple.storytellingengine.android.widget.action.BaseAction

internal interface StorytellingCallbacks {
    fun onLoadFinished()

    fun onStorytellingAction(storytellingAction: BaseAction?)

    fun onDismiss()

    fun onReload()

    fun onPurchaseStateChanged(purchased: Boolean)
}
