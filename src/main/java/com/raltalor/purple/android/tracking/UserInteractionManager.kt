/*
 * Contract for reporting user interactions, plus a listener callback.
 */
package com.raltalor.purple.android.tracking

interface UserInteractionManager {
    fun onUserInteraction()

    interface Listener {
        fun onInteraction()
    }
}
