/*
 * Singleton that relays each onUserInteraction call to every registered listener's onInteraction.
 */
package com.raltalor.purple.android.tracking

import javax.inject.Singleton
import javax.inject.Inject
import java.util.concurrent.CopyOnWriteArraySet

@Singleton
class ConcurrentNotifier @Inject constructor() : UserInteractionManager {
    /**
     * Set semantics drop duplicate registrations; copy-on-write allows adding and removing from
     * other threads during notification.
     */
    private val listeners: MutableSet<UserInteractionManager.Listener> = CopyOnWriteArraySet()

    override fun addListener(listener: UserInteractionManager.Listener) {
        listeners.add(listener)
    }

    override fun removeListener(listener: UserInteractionManager.Listener) {
        listeners.remove(listener)
    }

    override fun onUserInteraction() {
        // Iterates a copy, so listeners added or removed mid-loop affect only later calls; HashSet
        // order is arbitrary.
        for (listener in HashSet(listeners)) {
            listener.onInteraction()
        }
    }
}
