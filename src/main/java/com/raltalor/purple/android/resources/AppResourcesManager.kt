package com.raltalor.purple.android.resources

import java.io.File

/**
 * The app resources: files (config.json, app_menu.xml, tracking_config.json, ...) that the app downloads from its
 * server and reads in place of built-in defaults.
 */
interface AppResourcesManager {

    fun addListener(listener: AppResourcesListener)

    /** The downloaded resource at [name] (a path relative to the resources), or `null` if there is none. */
    fun getFile(name: String): File?

    fun exists(name: String): Boolean = getFile(name) != null

    /**
     * Told when the app resources were synchronized.
     */
    interface AppResourcesListener {
        /** @param configChanged whether new resources were installed. */
        fun onConfigChanged(configChanged: Boolean)
    }
}
