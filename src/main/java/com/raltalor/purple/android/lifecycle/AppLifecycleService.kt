package com.raltalor.purple.android.lifecycle

import kotlinx.coroutines.flow.Flow

/**
 * Tells whether the app is in the foreground or in the background.
 */
interface AppLifecycleService {
    val lifecycleState: Flow<LifecycleState>
}

/**
 * The state of the whole app (all its activities together).
 */
enum class LifecycleState {
    FOREGROUND,
    BACKGROUND
}
