/*
 * Contract for announcing an app lifecycle change, plus the callback type that receives it.
 */
package com.raltalor.purple.android.tracking

interface AppLifeCycleManager {
    fun onAppLifeCycleChanged()

    interface Listener {
        fun onAppLifeCycleChanged()
    }
}
