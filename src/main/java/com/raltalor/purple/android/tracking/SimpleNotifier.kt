package com.raltalor.purple.android.tracking

import java.util.concurrent.CopyOnWriteArraySet

class SimpleNotifier : AppLifeCycleManager {
    private val listeners: MutableSet<AppLifeCycleManager.Listener> = CopyOnWriteArraySet()

    override fun onAppLifeCycleChanged() {
        for (listener in HashSet(listeners)) {
            listener.onAppLifeCycleChanged()
        }
    }
}
