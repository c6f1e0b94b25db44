/*
 * Singleton that relays each onAppLifeCycleChanged call to every registered AppLifeCycleManager
 * listener.
 */
package com.raltalor.purple.android.tracking

import javax.inject.Singleton
import javax.inject.Inject
import java.util.concurrent.CopyOnWriteArraySet

@Singleton
class SimpleNotifier @Inject constructor() : AppLifeCycleManager {
    /**
     * Registering one listener twice keeps one entry, and copy-on-write storage tolerates
     * concurrent add and remove during notification.
     */
    private val listeners: MutableSet<AppLifeCycleManager.Listener> = CopyOnWriteArraySet()

    override fun addListener(listener: AppLifeCycleManager.Listener) {
        listeners.add(listener)
    }

    override fun removeListener(listener: AppLifeCycleManager.Listener) {
        listeners.remove(listener)
    }

    override fun onAppLifeCycleChanged() {
        // Callbacks run on the caller's thread in unspecified order, over a snapshot taken before
        // the loop.
        for (listener in HashSet(listeners)) {
            listener.onAppLifeCycleChanged()
        }
    }
}
