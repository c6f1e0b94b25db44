/*
 * Contract for registering listeners and broadcasting an app lifecycle change to each of them.
 */
package com.raltalor.purple.android.tracking

interface AppLifeCycleManager {
    fun onAppLifeCycleChanged()

    fun addListener(listener: Listener)

    fun removeListener(listener: Listener)

    interface Listener {
        fun onAppLifeCycleChanged()
    }
}
