/*
 * Activity lifecycle stages sent to JavaScript; STOPPED is also the initial state.
 */
package com.raltalor.purple.android.app.purple.web.app

enum class LifecycleEventType {
    STARTED,
    RESUMED,
    PAUSED,
    STOPPED
}
