package com.raltalor.purple.android.tracking

import java.util.concurrent.CopyOnWriteArraySet

class ConcurrentNotifier : UserInteractionManager {
    private val listeners: MutableSet<UserInteractionManager.Listener> = CopyOnWriteArraySet()

    override fun onUserInteraction() {
        for (listener in HashSet(listeners)) {
            listener.onInteraction()
        }
    }
}
