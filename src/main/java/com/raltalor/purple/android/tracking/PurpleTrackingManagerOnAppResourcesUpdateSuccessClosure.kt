/*
 * Singleton supplier always returning the same fixed text about reloading tracking config.
 */
package com.raltalor.purple.android.tracking

internal object PurpleTrackingManagerOnAppResourcesUpdateSuccessClosure :
    () -> String by({ "App resources changed, reloading tracking config" })
