/*
 * Declares a contract for reporting user interactions and adding or removing listeners interested
 * in them.
 */
package com.raltalor.purple.android.tracking

interface UserInteractionManager {
    fun onUserInteraction()

    fun addListener(listener: Listener)

    fun removeListener(listener: Listener)

    interface Listener {
        fun onInteraction()
    }
}
