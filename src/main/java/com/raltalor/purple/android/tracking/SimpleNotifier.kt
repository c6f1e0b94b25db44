/*
 * Singleton AppLifeCycleManager that relays each onAppLifeCycleChanged call to the listeners held
 * in a copy-on-write set. It notifies them from a HashSet snapshot, so no particular order is
 * kept.
 */
package com.raltalor.purple.android.tracking

import javax.inject.Singleton
import javax.inject.Inject
import java.util.concurrent.CopyOnWriteArraySet

@Singleton
class SimpleNotifier @Inject constructor() : AppLifeCycleManager {
    private val listeners: MutableSet<AppLifeCycleManager.Listener> = CopyOnWriteArraySet()

    override fun onAppLifeCycleChanged() {
        for (listener in HashSet(listeners)) {
            listener.onAppLifeCycleChanged()
        }
    }
}
